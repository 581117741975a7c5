package com.telvetec.childwatch.view.dialog;

import android.app.Activity;
import android.content.Context;

/**
 * Builds the app's stock dialogs, unshown.
 */
public class DialogHelper {

    /**
     * Nothing here shows it; showing and dismissing are up to the caller.
     */
    public static WaitDialog getWaitDialog(Activity activity, String message) {
        return new WaitDialog(activity, message);
    }

    /** A CommonDialog that back and a touch outside close. */
    public static CommonDialog getPinterestDialogCancelable(Context context) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
