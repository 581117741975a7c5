package com.telvetec.childwatch.utils;

/**
 * Number formatting helpers.
 */
public class NumUtil {

    /**
     * A short hex hash of the current time, to keep file names made in the same second apart.
     */
    public static String getCurrentTimeHashcode() {
        // hashCode folds the 64-bit nanoTime into 32 bits, so the hex text is at most 8
        // characters.
        return Integer.toHexString(Long.valueOf(System.nanoTime()).hashCode());
    }

    /**
     * Seconds as mm:ss, or H:mm:ss from one hour on.
     */
    public static String secToTime(int seconds) {
        // Example: 3725 gives 1:02:05; 125 gives 02:05.
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format("%02d:%02d", minutes, secs);
    }
}
