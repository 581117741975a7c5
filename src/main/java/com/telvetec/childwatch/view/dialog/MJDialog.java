package com.telvetec.childwatch.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.telvetec.childwatch.R;

/**
 * A progress dialog: a spinner with a tip text, shown while a long task runs.
 */
public class MJDialog extends Dialog {

    private final TextView tip;

    public MJDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_mj);
        tip = (TextView) findViewById(R.id.mj_tip);
    }

    public void setTipTxt(String text) {
        tip.setText(text);
    }
}
