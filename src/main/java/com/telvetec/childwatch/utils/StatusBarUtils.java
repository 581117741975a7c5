package com.telvetec.childwatch.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar appearance of a screen.
 */
public class StatusBarUtils {

    /**
     * Turns the translucent status bar on or off and, where the system allows it, colours the bar
     * with the colour resource.
     */
    public static void setTranslucentStatus(boolean on, Activity activity, int colorRes) {
        // The translucent status flag needs API 19; older versions are left as they are.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        Window window = activity.getWindow();
        if (on) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Colouring the bar needs API 21 and this flag; it is done whether on is true or
            // false.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(colorRes));
        }
    }
}
