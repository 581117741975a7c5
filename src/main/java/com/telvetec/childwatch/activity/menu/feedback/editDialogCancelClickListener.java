/*
 * Cancel button of the feedback discard prompt. It only closes the dialog, leaving the screen and
 * the typed feedback in place.
 */
package com.telvetec.childwatch.activity.menu.feedback;

import android.view.View;

import com.telvetec.childwatch.view.dialog.EditDialog;

public class editDialogCancelClickListener implements View.OnClickListener {


    FeedbackActivity feedbackActivity;
    EditDialog editDialog;
    editDialogCancelClickListener(FeedbackActivity feedbackActivity,EditDialog editDialog){
        this.feedbackActivity=feedbackActivity;
        this.editDialog=editDialog;
    }
    @Override
    public void onClick(View view) {
        editDialog.dismiss();
    }
}
