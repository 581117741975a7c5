package com.telvetec.childwatch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvetec.childwatch.R;

/**
 * A tab's title bar: the title in the middle and one replaceable action view on the right.
 */
public class FragmentTitleBarView extends RelativeLayout {

    private final TextView title;
    private final FrameLayout rightLayout;

    public FragmentTitleBarView(Context context) {
        this(context, null);
    }

    public FragmentTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setSingleLine(true);
        title.setTextColor(getResources().getColor(R.color.white));
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(title, titleParams);
        rightLayout = new FrameLayout(context);
        // 48 dp converted to pixels for this screen; at density 3.0 the right slot is 144 pixels
        // wide.
        int side = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        LayoutParams rightParams = new LayoutParams(side, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        addView(rightLayout, rightParams);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /** Puts view at the right end in place of any earlier one; a tap anywhere there calls listener. */
    public void setRightLayoutListener(View view, OnClickListener listener) {
        rightLayout.removeAllViews();
        rightLayout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // The listener is on the frame, not on view, so the whole 48dp slot answers taps; a
        // clickable view inside would take its own taps first.
        rightLayout.setOnClickListener(listener);
    }
}
