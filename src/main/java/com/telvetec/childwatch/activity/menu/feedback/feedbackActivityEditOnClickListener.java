/*
 * Tapping the feedback box while it holds fewer than 80 characters asks the activity to compare
 * its layout height and, if it changed, scroll the box into view.
 */
package com.telvetec.childwatch.activity.menu.feedback;

import android.view.View;

public class feedbackActivityEditOnClickListener implements  View.OnClickListener {


    FeedbackActivity feedbackActivity;

    public feedbackActivityEditOnClickListener(FeedbackActivity feedbackActivity) {
        this.feedbackActivity = feedbackActivity;
    }

    @Override
    public void onClick(View view) {
        if (feedbackActivity.mEdit.getText().toString().length() < 80) {
            feedbackActivity.matchView();
        }
    }
}
