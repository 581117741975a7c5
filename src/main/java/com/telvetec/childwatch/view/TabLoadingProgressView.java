/*
 * A vertical, centred stack built in code, with an indeterminate spinner above a text line.
 * showLoading sets the text and shows the whole view. hideLoading takes it out of the layout and
 * keeps the last text.
 */
package com.telvetec.childwatch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The centred spinner with a text that a tab shows while its content loads.
 */
public class TabLoadingProgressView extends LinearLayout {

    private final TextView text;

    public TabLoadingProgressView(Context context) {
        this(context, null);
    }

    public TabLoadingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // A ProgressBar made from a context alone uses the default indeterminate spinner style.
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void showLoading(String message) {
        text.setText(message);
        setVisibility(VISIBLE);
    }

    public void hideLoading() {
        // GONE rather than INVISIBLE, so the space it took goes back to the tab's content.
        setVisibility(GONE);
    }
}
