package com.telvetec.childwatch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The scroll view around a scroller screen's content; setDrag(false) stops it taking touches, so a
 * map, a swipe list or a search list inside can have them.
 */
public class ParentScrollView extends ScrollView implements IParentScrollView {

    private boolean canDrag = true;

    public ParentScrollView(Context context) {
        super(context);
    }

    public ParentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When canDrag is false it neither takes touches from children nor scrolls on its own.
        return canDrag && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canDrag && super.onTouchEvent(ev);
    }

    @Override
    public boolean canScrollUp() {
        // canScrollVertically(1) looks downward: true while more content lies below.
        return canScrollVertically(1);
    }

    @Override
    public boolean canScrollDown() {
        // True while the view is scrolled away from the top.
        return canScrollVertically(-1);
    }
}
