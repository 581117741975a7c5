package com.telvetec.childwatch.utils;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtils {

    /**
     * Deletes the file, or the folder with everything below it; true when nothing is left.
     */
    public static boolean romoveFileOrDir(String path) {
        return remove(new File(path));
    }

    private static boolean remove(File file) {
        // null for a plain file or an unlistable folder, so those go straight to delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are emptied first, because a folder that still holds files cannot be
                // deleted.
                remove(child);
            }
        }
        // A path that was already gone also counts as removed.
        return file.delete() || !file.exists();
    }
}
