/*
 * Posted with a delay from matchView; when it fires it hands the scroll step to the activity's UI
 * thread.
 */
package com.telvetec.childwatch.activity.menu.feedback;

public class ScrollToEditRunnable implements Runnable{

    FeedbackActivity feedbackActivity;
    ScrollToEditRunnable(FeedbackActivity feedbackActivity){
        this.feedbackActivity=feedbackActivity;
    }
    @Override
    public void run() {
        feedbackActivity.runOnUiThread(new ScrollToEditStep(this));
    }
}
