/*
 * Makes the feedback category buttons mutually exclusive. When one becomes checked it unchecks the
 * button stored in mComButton and takes its place. Unchecking is ignored, including the call that
 * setChecked(false) itself triggers.
 */
package com.telvetec.childwatch.activity.menu.feedback;

import android.widget.CompoundButton;

public class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{

    FeedbackActivity feedbackActivity;
    MyOnCheckedChangeListener(FeedbackActivity feedbackActivity){
        this.feedbackActivity=feedbackActivity;
    }
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
        if (ischecked) {
            if (feedbackActivity.mComButton != null) {
                feedbackActivity.mComButton.setChecked(false);
            }
            feedbackActivity.mComButton = compoundButton;
        }
    }
}
