package com.telvetec.childwatch.utils;

import android.content.Context;

import com.telvetec.childwatch.base.BaseApplication;

import java.io.File;

/**
 * Free space where the offline maps are stored.
 */
public class SDCardUtil {

    /** Free megabytes in the offline map folder, or -1 when the folder cannot be read. */
    public static long getAvailableCapacity() {
        Context context = BaseApplication.context();
        File dir = PathUtils.getInstance(context).getMapPath(context);
        // getMapPath tries to create the folder; it is still absent when that fails.
        if (!dir.isDirectory()) {
            return -1;
        }
        // Bytes to whole megabytes, rounded down: 1.5 MB gives 1.
        return dir.getUsableSpace() / (1024 * 1024);
    }
}
