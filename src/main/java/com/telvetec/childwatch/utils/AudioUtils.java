/*
 * Reports whether the phone rings normally; silent and vibrate modes both make isAudioNormal
 * return false.
 */
package com.telvetec.childwatch.utils;

import android.content.Context;
import android.media.AudioManager;

public class AudioUtils {
    public static boolean isAudioNormal(Context context) {
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            return true;
        }
        return false;
    }
}
