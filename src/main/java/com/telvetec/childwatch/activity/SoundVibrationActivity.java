/*
 * Settings screen for message vibration and message sound switches, plus a choice of one of four
 * message tones and one of four SOS tones. Every choice is stored in the preferences returned by
 * MyApp.getPreferences(). onCreate builds the views, fetches the preferences, and then calls
 * setData, which marks the stored choices without playing sound. Tapping a tone row goes through
 * setMsgBell or setSOSBell: each saves the tone code, plays a preview, and shows the check image
 * on that row only. Toggle changes are saved by MyOnToggleChanged, and onPause stops any preview
 * still playing.
 */
package com.telvetec.childwatch.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telvetec.childwatch.MyApp;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.base.ScrollerBaseUIActivity;
import com.telvetec.childwatch.utils.VoicePlayUtils;
import com.telvetec.childwatch.view.tooglebutton.ToggleButton;

/**
 * 声音震动
 */
public class SoundVibrationActivity extends ScrollerBaseUIActivity implements View.OnClickListener {
    /**
     * Message tone codes 0–3, stored as an int under MSG_SOUND_TYPE.
     */
    public static final int MSG_SOUND_TYPE_DEFALUT = 0;
    public static final int MSG_SOUND_TYPE_DONGDONG = 1;
    public static final int MSG_SOUND_TYPE_SHUIPAO = 2;
    public static final int MSG_SOUND_TYPE_YUYINH = 3;

    public static final String SOS_SOUND_TYPE = "sos_sound_type";
    /**
     * SOS tone codes 4–7, stored under SOS_SOUND_TYPE; they do not overlap the message codes, and
     * 4 is the default.
     */
    public static final int SOS_SOUND_TYPE_DEFALUT = 4;
    public static final int SOS_SOUND_TYPE_CAR = 5;
    public static final int SOS_SOUND_TYPE_ELECTRIC = 6;
    public static final int SOS_SOUND_TYPE_TRAIN = 7;

    public static final String MSG_SOUND_TYPE = "msg_sound_type";
    /**
     * Both flags store "closed", so true means the feature is off; the toggles write the inverse
     * of their on state.
     */
    public static final String MSG_VIBRATION_IS_CLOSE = "msg_vibration_is_close";
    public static final String MSG_SOUND_IS_CLOSE = "msg_sound_is_close";

    /**
     * Assigned in onCreate before setData runs; setData, the click handlers and the toggle
     * listener all read or write through it.
     */
    private SharedPreferences sharedPreferences;

    private ToggleButton tooggle_msg_vibration;
    private ToggleButton tooggle_msg_sound;

    private ImageView iv_msg_bell_defalut;
    private ImageView iv_msg_bell_dongdong;
    private ImageView iv_msg_bell_shuipao;
    private ImageView iv_msg_bell_yuying;

    private ImageView iv_sos_bell_defalut;
    private ImageView iv_sos_bell_car;
    private ImageView iv_sos_bell_electric;
    private ImageView iv_sos_bell_train;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle(getString(R.string.sound_vibration));
        backListener();
        View view = mInflater.inflate(R.layout.activity_sound_vibration, null);
        addMainView(view);
        initView(view);
        // Fetched after initView but before setData, because setData is the first code that reads
        // it.
        sharedPreferences = MyApp.getPreferences();
        setData();
    }

    private void initView(View view) {
        tooggle_msg_vibration = (ToggleButton) view.findViewById(R.id.tooggle_msg_vibration);// 消息震动开关
        // Each switch gets its own listener that holds the button, so onToggle can tell which
        // preference to write.
        tooggle_msg_vibration.setOnToggleChanged(new MyOnToggleChanged(tooggle_msg_vibration));
        tooggle_msg_sound = (ToggleButton) view.findViewById(R.id.tooggle_msg_sound);// 消息响铃开关
        tooggle_msg_sound.setOnToggleChanged(new MyOnToggleChanged(tooggle_msg_sound));

        view.findViewById(R.id.ll_msg_bell_defalut).setOnClickListener(this);
        view.findViewById(R.id.ll_msg_bell_dongdong).setOnClickListener(this);
        view.findViewById(R.id.ll_msg_bell_shuipao).setOnClickListener(this);
        view.findViewById(R.id.ll_msg_bell_yuying).setOnClickListener(this);
        iv_msg_bell_defalut = (ImageView) view.findViewById(R.id.iv_msg_bell_defalut);
        iv_msg_bell_dongdong = (ImageView) view.findViewById(R.id.iv_msg_bell_dongdong);
        iv_msg_bell_shuipao = (ImageView) view.findViewById(R.id.iv_msg_bell_shuipao);
        iv_msg_bell_yuying = (ImageView) view.findViewById(R.id.iv_msg_bell_yuying);

        view.findViewById(R.id.ll_sos_bell_defalut).setOnClickListener(this);
        view.findViewById(R.id.ll_sos_bell_car).setOnClickListener(this);
        view.findViewById(R.id.ll_sos_bell_electric).setOnClickListener(this);
        view.findViewById(R.id.ll_sos_bell_train).setOnClickListener(this);
        iv_sos_bell_defalut = (ImageView) view.findViewById(R.id.iv_sos_bell_defalut);
        iv_sos_bell_car = (ImageView) view.findViewById(R.id.iv_sos_bell_car);
        iv_sos_bell_electric = (ImageView) view.findViewById(R.id.iv_sos_bell_electric);
        iv_sos_bell_train = (ImageView) view.findViewById(R.id.iv_sos_bell_train);
    }

    private void setData() {
        // A missing key reads as false (not closed), so both switches show on until the user
        // changes them.
        if (sharedPreferences.getBoolean(MSG_VIBRATION_IS_CLOSE, false)) {
            tooggle_msg_vibration.setToggleOff();
        } else {
            tooggle_msg_vibration.setToggleOn();
        }
        if (sharedPreferences.getBoolean(MSG_SOUND_IS_CLOSE, false)) {
            tooggle_msg_sound.setToggleOff();
        } else {
            tooggle_msg_sound.setToggleOn();
        }
        // With nothing stored, the message tone reads as 0 and the SOS tone as 4, so the first row
        // of each group is marked.
        int msgSoundType = sharedPreferences.getInt(MSG_SOUND_TYPE, MSG_SOUND_TYPE_DEFALUT);
        int sosSoundType = sharedPreferences.getInt(SOS_SOUND_TYPE, SOS_SOUND_TYPE_DEFALUT);
        // A stored value outside 0–3 matches no case, so no message row is marked; the SOS switch
        // below behaves the same outside 4–7.
        switch (msgSoundType) {
            case MSG_SOUND_TYPE_DEFALUT:
                // Passing false restores the mark without a preview; it also rewrites the same
                // value to the preferences.
                setMsgBell(R.id.ll_msg_bell_defalut, false);
                break;
            case MSG_SOUND_TYPE_DONGDONG:
                setMsgBell(R.id.ll_msg_bell_dongdong, false);
                break;
            case MSG_SOUND_TYPE_SHUIPAO:
                setMsgBell(R.id.ll_msg_bell_shuipao, false);
                break;
            case MSG_SOUND_TYPE_YUYINH:
                setMsgBell(R.id.ll_msg_bell_yuying, false);
                break;
            default:
                break;
        }
        switch (sosSoundType) {
            case SOS_SOUND_TYPE_DEFALUT:
                setSOSBell(R.id.ll_sos_bell_defalut, false);
                break;
            case SOS_SOUND_TYPE_CAR:
                setSOSBell(R.id.ll_sos_bell_car, false);
                break;
            case SOS_SOUND_TYPE_ELECTRIC:
                setSOSBell(R.id.ll_sos_bell_electric, false);
                break;
            case SOS_SOUND_TYPE_TRAIN:
                setSOSBell(R.id.ll_sos_bell_train, false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_msg_bell_defalut:
            case R.id.ll_msg_bell_dongdong:
            case R.id.ll_msg_bell_shuipao:
            case R.id.ll_msg_bell_yuying:
                // A user tap passes true, so the chosen tone is played as a preview.
                setMsgBell(v.getId(), true);
                break;
            case R.id.ll_sos_bell_defalut:
            case R.id.ll_sos_bell_car:
            case R.id.ll_sos_bell_electric:
            case R.id.ll_sos_bell_train:
                setSOSBell(v.getId(), true);
                break;
            default:
                break;
        }
    }

    /**
     * Maps a row id to its tone code, saves it, and plays the matching asset if asked. It then
     * shows the check image only on the row whose id matches; an unmatched id hides all four. For
     * example, tapping ll_msg_bell_dongdong stores 1 and leaves only iv_msg_bell_dongdong visible.
     */
    private void setMsgBell(int id, boolean isPlayVoice) {
        switch (id) {
            case R.id.ll_msg_bell_defalut:
                // apply() commits the edit in memory at once and writes it to disk in the
                // background.
                sharedPreferences.edit().putInt(MSG_SOUND_TYPE, MSG_SOUND_TYPE_DEFALUT).apply();
                if (isPlayVoice)
                    VoicePlayUtils.playVoice("msg_defalut.mp3");
                break;
            case R.id.ll_msg_bell_dongdong:
                sharedPreferences.edit().putInt(MSG_SOUND_TYPE, MSG_SOUND_TYPE_DONGDONG).apply();
                if (isPlayVoice)
                    VoicePlayUtils.playVoice("msg_dongdong.mp3");
                break;
            case R.id.ll_msg_bell_shuipao:
                sharedPreferences.edit().putInt(MSG_SOUND_TYPE, MSG_SOUND_TYPE_SHUIPAO).apply();
                if (isPlayVoice)
                    VoicePlayUtils.playVoice("msg_shuipao.mp3");
                break;
            case R.id.ll_msg_bell_yuying:
                sharedPreferences.edit().putInt(MSG_SOUND_TYPE, MSG_SOUND_TYPE_YUYINH).apply();
                if (isPlayVoice)
                    VoicePlayUtils.playVoice("msg_yuying.mp3");
                break;
            default:
                break;
        }
        // Visibility is set for all four rows on every call, so the previous check mark is cleared
        // without tracking the old choice.
        iv_msg_bell_defalut.setVisibility(R.id.ll_msg_bell_defalut == id ? View.VISIBLE : View.GONE);
        iv_msg_bell_dongdong.setVisibility(R.id.ll_msg_bell_dongdong == id ? View.VISIBLE : View.GONE);
        iv_msg_bell_shuipao.setVisibility(R.id.ll_msg_bell_shuipao == id ? View.VISIBLE : View.GONE);
        iv_msg_bell_yuying.setVisibility(R.id.ll_msg_bell_yuying == id ? View.VISIBLE : View.GONE);
    }

    /**
     * Same pattern as setMsgBell for the SOS group: it stores codes 4–7 under SOS_SOUND_TYPE,
     * plays the sos_*.mp3 preview when asked, and shows only the matching check image.
     */
    private void setSOSBell(int id, boolean isPlayVoice) {
        switch (id) {
            case R.id.ll_sos_bell_defalut:
                sharedPreferences.edit().putInt(SOS_SOUND_TYPE, SOS_SOUND_TYPE_DEFALUT).apply();
                if (isPlayVoice)
                    VoicePlayUtils.playVoice("sos_defalut.mp3");
                break;
            case R.id.ll_sos_bell_car:
                sharedPreferences.edit().putInt(SOS_SOUND_TYPE, SOS_SOUND_TYPE_CAR).apply();
                if (isPlayVoice)
                    VoicePlayUtils.playVoice("sos_car.mp3");
                break;
            case R.id.ll_sos_bell_electric:
                sharedPreferences.edit().putInt(SOS_SOUND_TYPE, SOS_SOUND_TYPE_ELECTRIC).apply();
                if (isPlayVoice)
                    VoicePlayUtils.playVoice("sos_electric.mp3");
                break;
            case R.id.ll_sos_bell_train:
                sharedPreferences.edit().putInt(SOS_SOUND_TYPE, SOS_SOUND_TYPE_TRAIN).apply();
                if (isPlayVoice)
                    VoicePlayUtils.playVoice("sos_train.mp3");
                break;
            default:
                break;
        }
        // Each call resets all four SOS check images, leaving at most one visible.
        iv_sos_bell_defalut.setVisibility(R.id.ll_sos_bell_defalut == id ? View.VISIBLE : View.GONE);
        iv_sos_bell_car.setVisibility(R.id.ll_sos_bell_car == id ? View.VISIBLE : View.GONE);
        iv_sos_bell_electric.setVisibility(R.id.ll_sos_bell_electric == id ? View.VISIBLE : View.GONE);
        iv_sos_bell_train.setVisibility(R.id.ll_sos_bell_train == id ? View.VISIBLE : View.GONE);
    }

    /**
     * An inner (non-static) class so it can write through the activity's sharedPreferences.
     */
    class MyOnToggleChanged implements ToggleButton.OnToggleChanged {

        private ToggleButton toggleButton;

        public MyOnToggleChanged(ToggleButton toggleButton) {
            this.toggleButton = toggleButton;
        }

        @Override
        public void onToggle(boolean on) {
            // Chooses the preference key by the button's view id; a button with any other id
            // writes nothing.
            if (toggleButton.getId() == R.id.tooggle_msg_vibration) {
                // Switching on stores false for "closed", and switching off stores true.
                sharedPreferences.edit().putBoolean(MSG_VIBRATION_IS_CLOSE, !on).apply();
            } else if (toggleButton.getId() == R.id.tooggle_msg_sound) {
                sharedPreferences.edit().putBoolean(MSG_SOUND_IS_CLOSE, !on).apply();
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any tone preview when the screen loses focus, so it does not keep playing in the
        // background.
        VoicePlayUtils.stopPlayVoice();
    }

}
