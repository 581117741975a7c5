/*
 * Writes diagnostics to logcat under one shared tag or under a caller's tag. saveLog appends a
 * timestamped line to a per-type file under the app's private files folder and reopens that file
 * for each line.
 */
package com.telvetec.childwatch.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logging for the app: i/e go to logcat, saveLog appends a line to files/log/&lt;type&gt;.log.
 */
public class LogUtils {

    /**
     * The tag used by the one-argument i and e.
     */
    private static final String TAG = "childwatch";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void saveLog(Context context, String msg, String type) {
        File dir = new File(context.getFilesDir(), "log");
        // Creates the folder on first use; if that fails, opening the file below throws and the
        // line is only reported to logcat.
        dir.mkdirs();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        FileWriter writer = null;
        try {
            // Opened in append mode, so lines accumulate; type picks the file, so type "net"
            // writes files/log/net.log.
            writer = new FileWriter(new File(dir, type + ".log"), true);
            writer.write(time + " " + msg + "\n");
        } catch (IOException e) {
            // A failed write is logged and never thrown to the caller.
            Log.e(TAG, "saveLog failed", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
