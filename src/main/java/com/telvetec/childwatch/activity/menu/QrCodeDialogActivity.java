package com.telvetec.childwatch.activity.menu;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.utils.QRCodeUtil;

/**
 * Shows the current watch's QR code image saved by QRCodeUtil, for another phone to scan; a tap
 * closes it.
 */
public class QrCodeDialogActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_qrcode);
        ImageView ivQrCode = (ImageView) findViewById(R.id.iv_qrcode);
        // decodeFile gives null when the file is missing or can not be decoded, which leaves the
        // image empty.
        ivQrCode.setImageBitmap(BitmapFactory.decodeFile(QRCodeUtil.getQrCodeFilePath()));
        // A tap on ll_qrcode closes the screen.
        findViewById(R.id.ll_qrcode).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
