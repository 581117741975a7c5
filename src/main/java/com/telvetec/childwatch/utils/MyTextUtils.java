package com.telvetec.childwatch.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Text helpers.
 */
public class MyTextUtils {

    /** Null, empty or only blanks. */
    public static boolean isEmpty(String text) {
        // trim() also counts control characters, so a string of only spaces or tabs counts as
        // empty.
        return text == null || text.trim().length() == 0;
    }

    /** Puts the text on the clipboard. */
    public static void copy(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "text" is only the clip's label; pasting gives text.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        ToastUtils.showShortToast(context, "已复制");
    }
}
