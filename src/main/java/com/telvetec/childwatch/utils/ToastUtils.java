/*
 * Builds each toast with Toast.makeText and shows it at once, short or long, from a text or a
 * string resource id; showShort and showLong pass BaseApplication.context() to the text overloads.
 */
package com.telvetec.childwatch.utils;

import android.content.Context;
import android.widget.Toast;

import com.telvetec.childwatch.base.BaseApplication;

/**
 * Toasts with a given context, or (showShort/showLong) with the application context.
 */
public class ToastUtils {

    public static void showShortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * resId has to be a string resource id; Toast.makeText resolves it through the context's
     * resources.
     */
    public static void showShortToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showLongToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * Needs no screen at hand, so it can be called where no Activity is held.
     */
    public static void showShort(String msg) {
        showShortToast(BaseApplication.context(), msg);
    }

    public static void showLong(String msg) {
        showLongToast(BaseApplication.context(), msg);
    }
}
