/*
 * Builds a horizontal bar out of three FrameLayout slots made in code. The left slot is a fixed
 * 48dp wide. The centre takes all remaining width. The right slot is at least 48dp wide and grows
 * with its content. The centre always holds the title TextView and at most one extra view.
 * titleHide and showTitle swap which of the two is visible, and setTitleCenterView shows the new
 * view exactly when the title is not VISIBLE at that moment. Each side slot holds one view,
 * replaced on every setSlot call.
 */
package com.telvetec.childwatch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvetec.childwatch.R;

/**
 * Title bar of the scroller screens: a left slot (back button), a centre holding the title or, after
 * titleHide, a view of the screen's own (setTitleCenterView), and a right slot.
 */
public class TitleBarView extends LinearLayout {

    private FrameLayout leftLayout;
    private FrameLayout rightLayout;
    private FrameLayout centerLayout;
    private TextView titleView;
    private View centerView;

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Converts 48dp to pixels for the current screen density; at density 3.0 this is 144 px,
        // and the cast drops any fraction.
        int side = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        leftLayout = new FrameLayout(context);
        addView(leftLayout, new LayoutParams(side, ViewGroup.LayoutParams.MATCH_PARENT));
        centerLayout = new FrameLayout(context);
        // Width 0 with weight 1 gives the centre whatever the fixed left width and the right
        // slot's content leave over.
        addView(centerLayout, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        rightLayout = new FrameLayout(context);
        // A minimum equal to the left slot's width keeps the title centred on the bar while the
        // right content is 48dp wide or less.
        rightLayout.setMinimumWidth(side);
        addView(rightLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        titleView.setTextSize(18);
        titleView.setTextColor(getResources().getColor(R.color.white));
        // The title fills the whole centre slot, so its CENTER gravity centres the text across
        // that slot and not just inside a wrapped box.
        centerLayout.addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * The view stays hidden behind the title until titleHide is called.
     */
    public void setTitleCenterView(View view) {
        setTitleCenterView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setTitleCenterView(View view, ViewGroup.LayoutParams params) {
        // Only one extra centre view is kept; the previous one is removed so repeated calls do not
        // stack views behind the title.
        if (centerView != null) {
            centerLayout.removeView(centerView);
        }
        centerView = view;
        // Only the width and height of params are used; the view is always centred, and any
        // margins or gravity in params are dropped.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(params.width, params.height, Gravity.CENTER);
        centerLayout.addView(view, lp);
        // A view set while the title shows starts GONE; one set after titleHide shows at once.
        view.setVisibility(titleView.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    /**
     * Hides the title text and shows the centre view in its place.
     */
    public void titleHide() {
        titleView.setVisibility(GONE);
        // Without a centre view, titleHide just hides the title and leaves the centre empty.
        if (centerView != null) {
            centerView.setVisibility(VISIBLE);
        }
    }

    public void showTitle() {
        titleView.setVisibility(VISIBLE);
        // Without a centre view, only the title is shown again.
        if (centerView != null) {
            centerView.setVisibility(GONE);
        }
    }

    public void setLeftLayoutListener(View view, OnClickListener listener) {
        setSlot(leftLayout, view, listener);
    }

    public void setRightLayoutListener(View view, OnClickListener listener) {
        setSlot(rightLayout, view, listener);
    }

    public void setRightViewVisibility(int visibility) {
        rightLayout.setVisibility(visibility);
    }

    /**
     * Clears the slot first, so each call replaces the slot's view. The listener goes on both the
     * slot and the view, so a tap reaches it whether the view takes the click or the tap lands on
     * the slot around it.
     */
    private void setSlot(FrameLayout slot, View view, OnClickListener listener) {
        slot.removeAllViews();
        slot.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        slot.setOnClickListener(listener);
        view.setOnClickListener(listener);
    }
}
