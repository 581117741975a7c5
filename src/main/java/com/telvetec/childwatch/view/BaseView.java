package com.telvetec.childwatch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * Base of the views that inflate their own layout into themselves; the context and inflater are
 * set before a subclass constructor runs.
 */
public class BaseView extends FrameLayout {

    public Context mContext;
    public LayoutInflater mLayoutInflater;

    public BaseView(Context context) {
        this(context, null);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // The inflater comes from the view's own context, so the screen's theme applies.
        mLayoutInflater = LayoutInflater.from(context);
    }
}
