package com.telvetec.childwatch.view.dialog;

import android.content.Context;

/**
 * A WaitDialog whose tip text is set with setTipTxt after it is made.
 */
public class MJDialog extends WaitDialog {

    public MJDialog(Context context) {
        // A null message leaves the tip empty until setTipTxt sets it.
        super(context, null);
    }
}
