/*
 * Holds the look of one swipe-menu button. Its setters resolve resource ids against the Context
 * given at construction. SwipeMenuListView reads the package-private fields directly when it
 * builds the button.
 */
package com.telvetec.childwatch.view.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu: background, width in pixels, and an icon and/or a title.
 */
public class SwipeMenuItem {

    private final Context context;
    Drawable background;
    Drawable icon;
    String title;
    /**
     * Unset values stay 0, which gives a 0 sp title size and a width of 0 px.
     */
    int titleSize;
    int titleColor;
    int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(int resId) {
        background = context.getResources().getDrawable(resId);
    }

    public void setIcon(int resId) {
        icon = context.getResources().getDrawable(resId);
    }

    public void setTitle(int resId) {
        title = context.getString(resId);
    }

    /** In sp. */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int color) {
        titleColor = color;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
