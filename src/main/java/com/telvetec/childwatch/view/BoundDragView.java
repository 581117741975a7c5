/*
 * A LinearLayout that is its own click listener, which makes it clickable, so taps on it end here
 * and do not reach views behind it. The listener is removed when the view leaves its window.
 */
package com.telvetec.childwatch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BoundDragView extends LinearLayout implements View.OnClickListener {

    public BoundDragView(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public BoundDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // 空实现, 仅用于拦截点击事件
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setOnClickListener(null);
    }
}
