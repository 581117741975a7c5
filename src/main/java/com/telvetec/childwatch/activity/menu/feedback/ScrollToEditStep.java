package com.telvetec.childwatch.activity.menu.feedback;

/**
 * Scrolls so the text box sits at the top of the scroll view.
 */
public class ScrollToEditStep implements Runnable {



    ScrollToEditRunnable scrollRunnable;
    ScrollToEditStep(ScrollToEditRunnable scrollRunnable){
        this.scrollRunnable=scrollRunnable;
    }

    @Override
    public void run() {
        int[] scrollPos = new int[2];
        scrollRunnable.feedbackActivity.mScroll.getLocationOnScreen(scrollPos);
        int[] editPos = new int[2];
        scrollRunnable.feedbackActivity.mEdit.getLocationOnScreen(editPos);
        // The on-screen gap between the text box and the scroll view, e.g. 900 - 200 = 700 px,
        // is added to the current scroll offset.
        scrollRunnable.feedbackActivity.mScroll.scrollBy(0, editPos[1] - scrollPos[1]);
    }
}
