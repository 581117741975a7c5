/*
 * Plays a chat voice message when its bubble is clicked and swaps the bubble icon for an animation
 * while it plays. The static isPlaying and currentPlayListener are shared by every listener, so
 * only one message plays at a time, and a click during playback stops the current message instead
 * of starting another. playVoice routes audio, marks the chat read and starts the player.
 * Completion or a second click runs stopPlayVoice, which restores the icon, the audio mode and the
 * list.
 */
package com.telvetec.childwatch.activity.chat;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.adapter.ChatMsgAdapter;
import com.telvetec.childwatch.eventbus.PauseEvent;
import com.telvetec.childwatch.eventbus.PlayEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Chat;
import com.telvetec.childwatch.utils.LogUtils;
import com.telvetec.childwatch.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * 文本语音点击播放
 *
 */
public class VoicePlayClickListener implements View.OnClickListener {

    /**
     * Shared by all instances; true from just before the player starts until stopPlayVoice runs.
     */
    public static boolean isPlaying = false;
    /**
     * The listener whose message is playing, so a click on any other bubble can stop it.
     */
    public static VoicePlayClickListener currentPlayListener = null;
    public static final int SEND = 1;
    public static final int RECEIVE = 2;
    private static final String TAG = "VoicePlayClickListener";
    AnimationDrawable voiceAnimation;
    MediaPlayer mediaPlayer = null;
    ImageView iv_read_status;
    ImageView voiceIconView;
    ChatMsgAdapter adapter;
    Context context;
    String filePath;
    int direct;
    private Chat chat;

    public VoicePlayClickListener(Context context, Chat chat, ChatMsgAdapter adapter, ImageView voiceIconView, int direct) {
        this.context = context;
        this.filePath = chat.getFilePath();
        this.voiceIconView = voiceIconView;
        this.adapter = adapter;
        this.direct = direct;
        this.chat = chat;
    }

    public void stopPlayVoice() {
        EventBus.getDefault().post(new PlayEvent());
        voiceAnimation.stop();
        if (direct == SEND) {
            voiceIconView.setImageResource(R.drawable.chatto_voice_playing);
        } else if (direct == RECEIVE) {
            voiceIconView.setImageResource(R.drawable.chatfrom_voice_playing);
        }
        // After a natural finish, the completion callback has already released the player and set
        // it to null, so this check keeps it from being released twice.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        // The audio mode and speaker that playVoice set for the headset or the loudspeaker go back
        // to normal.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(false);
        isPlaying = false;
        // Reloads chats from LitePalHelper and redraws the list, so the bubbles are rebuilt after
        // playback ends.
        adapter.setChats(LitePalHelper.findLastChats(0));
        adapter.notifyDataSetChanged();
    }

    public void playVoice(String filePath) {
        // The PauseEvent is posted before the file check, so it goes out even when nothing ends up
        // playing.
        EventBus.getDefault().post(new PauseEvent());
        if (!(new File(filePath).exists())) {
            return;
        }
        // The chat is marked read before playback is attempted, so a file that fails to prepare
        // still counts as read.
        LitePalHelper.updateChatReadState(chat);
        AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer = new MediaPlayer();
        boolean isHeadSetOn = audioManager.isWiredHeadsetOn();
        LogUtils.i("是否插入了耳机 : " + isHeadSetOn);
        // With no wired headset, the sound goes to the loudspeaker on the ring stream; with one,
        // call mode and the voice-call stream send it to the headset.
        if (!isHeadSetOn) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            audioManager.setSpeakerphoneOn(false);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        }
        try {
            mediaPlayer.setDataSource(filePath);
            // prepare is synchronous, so any error with the file is thrown here, before the player
            // starts.
            mediaPlayer.prepare();
            mediaPlayer
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mediaPlayer.release();
                            mediaPlayer = null;
                            stopPlayVoice(); // stop animation
                        }

                    });
            isPlaying = true;
            currentPlayListener = this;
            mediaPlayer.start();
            showAnimation();
        } catch (Exception e) {
            // A file that cannot be played releases its player and sets the audio back.
            mediaPlayer.release();
            mediaPlayer = null;
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(false);
            ToastUtils.showShortToast(context, "读取失败");
        }
    }

    // show the voice playing animation
    private void showAnimation() {
        // play voice, and start animation
        if (direct == SEND) {
            voiceIconView.setImageResource(R.drawable.voice_to_icon);
        } else if (direct == RECEIVE) {
            voiceIconView.setImageResource(R.drawable.voice_from_icon);
        }
        // The icon resources set above must be animation drawables, or this cast throws.
        voiceAnimation = (AnimationDrawable) voiceIconView.getDrawable();
        voiceAnimation.start();
    }

    @Override
    public void onClick(View v) {
        // While any message plays, a click only stops it and does not start this one; a second
        // click is needed to play.
        if (isPlaying) {
            currentPlayListener.stopPlayVoice();
            return;
        }
        playVoice(filePath);
    }

}
