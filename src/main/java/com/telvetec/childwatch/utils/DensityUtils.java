package com.telvetec.childwatch.utils;

import android.content.Context;

/**
 * dp to pixel conversion for code that sizes views itself.
 */
public class DensityUtils {

    /**
     * Negative values round toward zero: -10dp at density 1.5 gives -14.
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel instead of truncating: 10dp at density 1.5 gives 15.
        return (int) (dpValue * scale + 0.5f);
    }
}
