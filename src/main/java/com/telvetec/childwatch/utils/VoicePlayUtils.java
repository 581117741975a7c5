package com.telvetec.childwatch.utils;

import android.media.MediaPlayer;

/**
 * Plays one of the app's sounds from assets, one at a time; the playing itself is
 * ChatUtils.playAlert(fileName), which the SOS alert uses too.
 */
public class VoicePlayUtils {

    /** Stops a sound still playing, then plays fileName. */
    public static void playVoice(String fileName) {
        stopPlayVoice();
        ChatUtils.playAlert(fileName);
    }

    public static void stopPlayVoice() {
        MediaPlayer player = ChatUtils.mediaPlayer;
        // The field is cleared first, so a later call does not get the same player again.
        ChatUtils.mediaPlayer = null;
        if (player != null) {
            try {
                player.stop();
                player.release();
            } catch (IllegalStateException e) {
                // already stopped and released by its completion listener
            }
        }
    }
}
