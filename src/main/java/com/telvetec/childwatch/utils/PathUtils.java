package com.telvetec.childwatch.utils;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its files: offline maps and voice messages, below the app's external
 * files folder (its internal one when there is no external storage).
 */
public class PathUtils {

    private static PathUtils instance;

    private PathUtils() {
    }

    public static synchronized PathUtils getInstance(Context context) {
        if (instance == null) {
            instance = new PathUtils();
        }
        return instance;
    }

    private static File dir(Context context, String name) {
        // Null when external storage is not available; files then go to internal storage.
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root, name);
        // Creates the folder and missing parents on each call; an existing folder is left as it
        // is.
        dir.mkdirs();
        return dir;
    }

    public File getMapPath(Context context) {
        return dir(context, "map");
    }

    public static String getVoiceFileName(String prefix, String name) {
        // Nothing is put between prefix and name: "a" and "b" give "ab.amr".
        return prefix + name + ".amr";
    }

    public static String generateVoiceFilePath(Context context, String fileName) {
        return new File(dir(context, "voice"), fileName).getAbsolutePath();
    }
}
