/*
 * Wraps one MediaPlayer for PlayActivity. playUrl resets the player and prepares the stream
 * asynchronously. onPrepared sets the seek bar's maximum to the duration in milliseconds, starts
 * playback and posts progressTask. That task then updates the bar and the activity once a second
 * for as long as playback runs. pause and stop remove the task. At the end of a track,
 * onCompletion asks the activity for its play mode and calls back into it for the next track.
 * After stop the MediaPlayer is released, so this object must not be used again.
 */
package com.telvetec.childwatch.ximalaya.play;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.SeekBar;

import com.telvetec.childwatch.utils.LogUtils;
import com.telvetec.childwatch.ximalaya.activity.PlayActivity;

import java.io.IOException;

/**
 * Streams one track at a time for PlayActivity: the seek bar follows the position (milliseconds)
 * and the activity shows it in seconds; at the end the next, the same or a random track plays, by
 * the activity's play mode.
 */
public class Player implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener {

    private MediaPlayer mediaPlayer;
    private SeekBar seekBar;
    private PlayActivity activity;
    /**
     * Set true only by onPrepared and false again by playUrl and stop. It keeps play, seekTo and
     * isPlaying from calling the MediaPlayer before a stream is ready.
     */
    private boolean prepared = false;
    private final Handler handler = new Handler();

    /**
     * Reposts itself every 1000 ms only while playing, so it ends on its own after a pause or
     * completion. A position of 65432 ms sets the bar to 65432 and the activity to 65 s.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                int position = mediaPlayer.getCurrentPosition();
                seekBar.setProgress(position);
                activity.setPlayProgress(position / 1000);
                handler.postDelayed(this, 1000);
            }
        }
    };

    public Player(SeekBar seekBar, PlayActivity activity) {
        this.seekBar = seekBar;
        this.activity = activity;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
    }

    /**
     * Starts once the stream is prepared.
     */
    public void playUrl(String url) {
        // Removed before the reset so no tick left over from the previous track runs against the
        // new one.
        handler.removeCallbacks(progressTask);
        prepared = false;
        // reset returns the player to its idle state, which setDataSource needs.
        mediaPlayer.reset();
        seekBar.setProgress(0);
        activity.setPlayProgress(0);
        try {
            mediaPlayer.setDataSource(url);
            // Returns at once. Playback starts later in onPrepared, not here.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // After a failure the error is only logged. prepared stays false, so play and seekTo
            // do nothing until the next playUrl.
            LogUtils.i("Player", "playUrl failed: " + e);
        }
    }

    public void play() {
        if (prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            // Restarts the once-a-second ticks that pause removed.
            handler.post(progressTask);
        }
    }

    public void pause() {
        handler.removeCallbacks(progressTask);
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Releases the player; PlayActivity makes a new one for the next track.
     */
    public void stop() {
        handler.removeCallbacks(progressTask);
        if (prepared) {
            mediaPlayer.stop();
        }
        prepared = false;
        // The released player is not reset, so any later call on this Player would reach a
        // released MediaPlayer.
        mediaPlayer.release();
    }

    public void seekTo(SeekBar seekBar) {
        if (prepared) {
            // The bar's maximum is the duration in milliseconds, so its progress is a millisecond
            // position. A progress of 30000 seeks to 30 s and shows 30.
            mediaPlayer.seekTo(seekBar.getProgress());
            activity.setPlayProgress(seekBar.getProgress() / 1000);
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        seekBar.setMax(mp.getDuration());
        mp.start();
        handler.post(progressTask);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Buffered share scaled to the bar. With a maximum of 200000 ms and 50 percent, the
        // secondary progress becomes 100000.
        seekBar.setSecondaryProgress(seekBar.getMax() * percent / 100);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressTask);
        seekBar.setProgress(seekBar.getMax());
        int playMode = activity.getPlayMode();
        // Single mode replays the current track. Any mode other than single or random falls
        // through to playNext.
        if (playMode == activity.PLAY_MODE_SINGLE) {
            activity.playUrl(activity.getCurTrack());
        } else if (playMode == activity.PLAY_MODE_RANDOM) {
            activity.playRandom();
        } else {
            activity.playNext();
        }
    }
}
