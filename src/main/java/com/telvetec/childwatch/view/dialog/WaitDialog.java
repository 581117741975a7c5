package com.telvetec.childwatch.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.telvetec.childwatch.R;

/**
 * A small dialog with a spinner and a message, shown while a request waits for its reply.
 */
public class WaitDialog extends Dialog {

    public WaitDialog(Context context, String message) {
        super(context);
        // Must come before setContentView, as in CommonDialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_mj);
        setTipTxt(message);
    }

    /**
     * The tip view is looked up on each call; this works because the content view is set in the
     * constructor.
     */
    public void setTipTxt(String text) {
        ((TextView) findViewById(R.id.mj_tip)).setText(text);
    }
}
