/*
 * Plays the track that MyApp holds as current, showing its title, duration, a rotating round
 * cover, a blurred background and progress through a Player that is given the SeekBar. onResume
 * compares MyApp's track with curTrack by data id and reloads only on a change. Each load starts
 * playback and asks XiMaLaYaProxy for the album's tracks, which arrive in the tracks field and
 * drive previous, next and random. PLAY_STATE follows stop, play and pause, each change posts a
 * SwitchPlayStateEvent, and PlayEvent and PauseEvent from EventBus drive play and pause. The play
 * mode is kept in shared preferences under PLAY_MODE.
 */
package com.telvetec.childwatch.ximalaya.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvetec.childwatch.MyApp;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.eventbus.PauseEvent;
import com.telvetec.childwatch.eventbus.PlayEvent;
import com.telvetec.childwatch.eventbus.SwitchPlayStateEvent;
import com.telvetec.childwatch.utils.BlurImageUtils;
import com.telvetec.childwatch.utils.LogUtils;
import com.telvetec.childwatch.utils.NumUtil;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.ximalaya.XiMaLaYaProxy;
import com.telvetec.childwatch.ximalaya.play.Player;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Random;

public class PlayActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tvTrackTitle;
    private CircleImageView trackCoverUrlLarge;
    private TextView playProgress;
    private TextView trackDuration;
    private ImageView trackPlay;
    private SeekBar seekbar;
    private Track curTrack;
    private Player player;
    private List<Track> tracks;
    /**
     * This is the shared-preferences key for the stored play mode, and its values are the three
     * PLAY_MODE_ constants below.
     */
    public static String PLAY_MODE = "play_mode";
    public final int PLAY_MODE_ORDER = 0;//顺序播放
    public final int PLAY_MODE_SINGLE = 1;//单曲循环
    public final int PLAY_MODE_RANDOM = 2;//随机播放
    private ImageButton ivPlayMode;
    private final int PLAY_STATE_PLAYING = 0;//正在播放
    private final int PLAY_STATE_PAUSE = 1;//暂停播放
    private final int PLAY_STATE_STOP = 2;//停止播放
    /**
     * The state starts at STOP and is updated by playUrl, play, pause and stop. The play button in
     * onClick reads it to decide its action.
     */
    private int PLAY_STATE = PLAY_STATE_STOP;

    public static void enterTracksActivity(Activity activity) {
        Intent intent = new Intent(activity, PlayActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_play);
        initView();
        // Registration here is paired with the unregister call in onDestroy. onEventMainThread
        // receives events only while the activity is registered.
        EventBus.getDefault().register(this);
    }

    private RelativeLayout playBack;

    private void initView() {
        playBack = (RelativeLayout) findViewById(R.id.play_back);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ivPlayMode = (ImageButton) findViewById(R.id.iv_play_mode);
        ivPlayMode.setOnClickListener(this);
        tvTrackTitle = (TextView) findViewById(R.id.tv_track_title);
        trackCoverUrlLarge = (CircleImageView) findViewById(R.id.track_cover_url_large);
        playProgress = (TextView) findViewById(R.id.play_progress);
        trackDuration = (TextView) findViewById(R.id.track_duration);
        seekbar = (SeekBar) findViewById(R.id.seekbar);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking happens only when the finger is released, not on every progress change.
                // It does nothing while there is no player, for example after stop.
                seekTo(seekBar);
            }
        });
        trackPlay = (ImageView) findViewById(R.id.track_play);
        trackPlay.setOnClickListener(this);
        findViewById(R.id.track_pre).setOnClickListener(this);
        findViewById(R.id.track_next).setOnClickListener(this);
    }

    private void seekTo(SeekBar seekBar) {
        if (player != null) {
            player.seekTo(seekBar);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.i("PlayTrackActivity.onResume");
        // onResume runs on first display and on every return to the screen. Comparing data ids
        // means that tapping the track already playing does not restart it, while a different
        // track reloads everything.
        Track track = MyApp.getCurPlayTrack();
        if (curTrack != null) {
            if (curTrack.getDataId() == track.getDataId()) {
                LogUtils.i("点击的是同一个音频");
            } else {
                LogUtils.i("点击的不是同一个音频");
                initTrackData(track);
            }
        } else {
            initTrackData(track);
        }
    }

    public Track getCurTrack() {
        return curTrack;
    }

    private void initTrackData(Track track) {
        // The track is written back to MyApp so that tracks chosen by next, previous or random
        // become the reference for the next onResume comparison.
        MyApp.setCurPlayTrack(track);
        curTrack = track;
        // The background is blurred in both callbacks. On error the cover view still holds the
        // placeholder, so the placeholder is what gets blurred.
        Picasso.with(this).load(track.getCoverUrlLarge())
                .placeholder(R.mipmap.defalut_img)
                .into(trackCoverUrlLarge, new Callback() {
                    @Override
                    public void onSuccess() {
                        Bitmap overlay = BlurImageUtils.blur(trackCoverUrlLarge, 3, 20);
                        playBack.setBackground(new BitmapDrawable(getResources(), overlay));
                    }

                    @Override
                    public void onError() {
                        Bitmap overlay = BlurImageUtils.blur(trackCoverUrlLarge, 3, 20);
                        playBack.setBackground(new BitmapDrawable(getResources(), overlay));
                    }
                });
        tvTrackTitle.setText(curTrack.getTrackTitle());
        trackDuration.setText(NumUtil.secToTime(track.getDuration()));
        playUrl(track);
        // The reply replaces tracks through mHandler. Until it arrives, previous and next see null
        // on the first load, or the list from an earlier load.
        XiMaLaYaProxy.getLastPlayTracks(mHandler, track.getAlbum().getAlbumId(), track.getDataId());
        setPlayMode();
    }

    private void startAnim() {
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_play_track);
        trackCoverUrlLarge.startAnimation(operatingAnim);
    }

    private void stopAnim() {
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_location_end);
        trackCoverUrlLarge.startAnimation(operatingAnim);
    }

    /**
     * A null track closes the screen. The Player is created lazily and reused, and stop() sets it
     * to null, so the next call builds a new one.
     */
    public void playUrl(Track track) {
        if (track == null) {
            finish();
        } else {
            if (player == null) {
                player = new Player(seekbar, this);
            }
            player.playUrl(track.getDownloadUrl());
            PLAY_STATE = PLAY_STATE_PLAYING;
            EventBus.getDefault().post(new SwitchPlayStateEvent(true));
            trackPlay.setImageResource(R.mipmap.track_pause);
            startAnim();
        }
    }

    /**
     * This resumes the existing player. With no player, for example after stop, it falls back to
     * playUrl with MyApp's current track.
     */
    private void play() {
        if (player != null) {
            player.play();
            PLAY_STATE = PLAY_STATE_PLAYING;
            EventBus.getDefault().post(new SwitchPlayStateEvent(true));
            trackPlay.setImageResource(R.mipmap.track_pause);
            startAnim();
        } else {
            playUrl(MyApp.getCurPlayTrack());
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
            PLAY_STATE = PLAY_STATE_STOP;
            EventBus.getDefault().post(new SwitchPlayStateEvent(false));
            // The player is set to null so that play() and playUrl rebuild it, and so that seekTo
            // and pause do nothing meanwhile.
            player = null;
            stopAnim();
        }
    }

    /**
     * Public so the Player can report the position, which secToTime formats for the progress
     * label.
     */
    public void setPlayProgress(int currentPosition) {
        playProgress.setText(NumUtil.secToTime(currentPosition));
    }

    private void pause() {
        if (player != null) {
            player.pause();
            PLAY_STATE = PLAY_STATE_PAUSE;
            EventBus.getDefault().post(new SwitchPlayStateEvent(false));
            trackPlay.setImageResource(R.mipmap.track_play);
            stopAnim();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.i("PlayTrackActivity.onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.i("PlayTrackActivity.onDestroy");
        stop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * While audio is playing, back only moves the task to the background, so playback goes on.
     * Otherwise the activity finishes normally, and onDestroy then stops the player.
     */
    @Override
    public void onBackPressed() {
        if (player != null && player.isPlaying()) {
            moveTaskToBack(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_play_mode:
                switchPlayMode();
                break;
            case R.id.track_pre:
                playPre();
                break;
            case R.id.track_play:
                // The button works as a three-state switch: STOP replays curTrack from its URL,
                // PLAYING pauses, and PAUSE resumes.
                if (PLAY_STATE == PLAY_STATE_STOP) {
                    playUrl(curTrack);
                } else if (PLAY_STATE == PLAY_STATE_PLAYING) {
                    pause();
                } else if (PLAY_STATE == PLAY_STATE_PAUSE) {
                    play();
                }
                break;
            case R.id.track_next:
                playNext();
                break;
        }
    }

    private void setPlayMode() {
        // The order icon stays as the fallback when the stored value matches none of the three
        // modes.
        int resId = R.mipmap.play_mode_order;
        int playMode = getPlayMode();
        switch (playMode) {
            case PLAY_MODE_ORDER:
                resId = R.mipmap.play_mode_order;
                break;
            case PLAY_MODE_SINGLE:
                resId = R.mipmap.play_mode_single;
                break;
            case PLAY_MODE_RANDOM:
                resId = R.mipmap.play_mode_random;
                break;
            default:
                break;
        }
        ivPlayMode.setImageResource(resId);
    }

    public int getPlayMode() {
        return MyApp.getPreferences().getInt(PLAY_MODE, PLAY_MODE_ORDER);
    }

    private void switchPlayMode() {
        int playMode = getPlayMode();
        int newMode = R.mipmap.play_mode_order;
        // The mode cycles order → single → random → order, so a stored 1 becomes 2.
        switch (playMode) {
            case PLAY_MODE_ORDER:
                newMode = PLAY_MODE_SINGLE;
                break;
            case PLAY_MODE_SINGLE:
                newMode = PLAY_MODE_RANDOM;
                break;
            case PLAY_MODE_RANDOM:
                newMode = PLAY_MODE_ORDER;
                break;
            default:
                break;
        }
        // apply() updates the in-memory preferences at once, so the getPlayMode call inside
        // setPlayMode already reads the new mode.
        MyApp.getPreferences().edit().putInt(PLAY_MODE, newMode).apply();
        setPlayMode();
    }

    /**
     * nextInt(size) picks an index from 0 to size - 1 and may pick the current track again. An
     * empty list makes nextInt throw.
     */
    public void playRandom() {
        if (tracks == null) {
            ToastUtils.showLong("此专辑后面没有啦");
            stopAnim();
            pause();
        } else {
            Random random = new Random();
            int i = random.nextInt(tracks.size());
            initTrackData(tracks.get(i));
        }
    }

    /**
     * The list is searched linearly for curTrack's data id. With 5 tracks, a match at index 2
     * plays index 3 and returns, while a match at index 4 shows the toast and pauses. If curTrack
     * is not in the list, nothing happens.
     */
    public void playNext() {
        if (tracks == null) {
            ToastUtils.showLong("此专辑后面没有啦");
            stopAnim();
            pause();
        } else {
            for (int i = 0; i < tracks.size(); i++) {
                if (tracks.get(i).getDataId() == curTrack.getDataId()) {
                    if (i == tracks.size() - 1) {
                        ToastUtils.showLong("此专辑后面没有啦");
                        stopAnim();
                        pause();
                    } else {
                        initTrackData(tracks.get(i + 1));
                        return;
                    }
                }
            }
        }
    }

    /**
     * This mirrors playNext, stepping to index i - 1. A match at index 0 shows the "nothing
     * before" toast and pauses instead.
     */
    private void playPre() {
        if (tracks == null) {
            ToastUtils.showLong("此专辑前面没有啦");
            stopAnim();
            pause();
        } else {
            for (int i = 0; i < tracks.size(); i++) {
                if (tracks.get(i).getDataId() == curTrack.getDataId()) {
                    if (i == 0) {
                        ToastUtils.showLong("此专辑前面没有啦");
                        stopAnim();
                        pause();
                    } else {
                        initTrackData(tracks.get(i - 1));
                        return;
                    }
                }
            }
        }
    }

    /**
     * This handler shows no dialog and hides none. It only stores the album's track list for
     * previous, next and random.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // album tracks loaded
                case XiMaLaYaProxy.TAG_GET_LAST_PLAYTRACKS:
                    tracks = (List<Track>) msg.obj;
                    break;
            }
        }
    };

    /**
     * Under the onEventMainThread naming of greenrobot EventBus, delivery happens on the main
     * thread. The Object parameter receives every posted type, including the SwitchPlayStateEvent
     * this activity posts itself, and only PlayEvent and PauseEvent are acted on.
     */
    public void onEventMainThread(Object event) {
        if (event instanceof PlayEvent) {
            play();
        } else if (event instanceof PauseEvent) {
            pause();
        }
    }
}
