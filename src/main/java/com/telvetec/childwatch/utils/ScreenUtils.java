/*
 * Reads the screen's width and height in pixels and its density from the given context's display
 * metrics, fresh on each call.
 */
package com.telvetec.childwatch.utils;

import android.content.Context;

/**
 * Screen size and density, in pixels.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Density is pixels per dp, so for example 48 dp at density 2.0 is 96 pixels.
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
