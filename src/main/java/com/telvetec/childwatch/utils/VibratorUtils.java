/*
 * Plays vibration patterns through the system vibrator, which is cached in a static field on the
 * first call, and stops them; on devices without a vibrator nothing happens.
 */
package com.telvetec.childwatch.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtils {

    private static Vibrator vibrator = null;

    public static void vibrate(Context context) {
        // Starts with 200 ms of silence, then buzzes 500 ms, twice, for 1400 ms in all; a repeat
        // index of -1 plays the pattern once.
        long[] pattern = { 200, 500, 200, 500 }; // OFF/ON/OFF/ON...
        vibrate(context, pattern, -1);
    }

    public static void vibrate(Context context, long[] pattern, int repeat) {
        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (vibrator.hasVibrator()) {
            vibrator.vibrate(pattern, repeat);
        }
    }

    /**
     * Has no effect until a vibrate call has cached the vibrator.
     */
    public static void cancelVibrate() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
