/*
 * OK button of the discard prompt. It closes the dialog, then leaves through colseSelf, which
 * skips the prompting back override, so the typed text is dropped.
 */
package com.telvetec.childwatch.activity.menu.feedback;

import android.view.View;

import com.telvetec.childwatch.view.dialog.EditDialog;

public class editDialogOKClickListener implements  View.OnClickListener{

    FeedbackActivity feedbackActivity;
    EditDialog editDialog;
    public editDialogOKClickListener(FeedbackActivity feedbackActivity,EditDialog editDialog){
        this.feedbackActivity=feedbackActivity;
        this.editDialog=editDialog;
    }
    @Override
    public void onClick(View view) {
        editDialog.dismiss();
        feedbackActivity.colseSelf();
    }
}
