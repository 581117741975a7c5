/*
 * Shows the current watch group's chat and sends new text and voice messages to it. fragmentView
 * builds the views and loads the newest page of stored chats through loadChats, and pulling down
 * adds one more older page by raising chatGroup. Text from the field and recordings from the
 * hold-to-talk button become protocol messages that SendChatTask sends on its own thread.
 * chatHandler gets each send result back on the main thread and reloads the list. Chat events from
 * the event bus also reload the list, and ones pushed from elsewhere trigger the sound and
 * vibration alert, while background events redraw the background.
 */
package com.telvetec.childwatch.view.tab;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.protobuf.ByteString;
import com.telvetec.childwatch.MyApp;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.SoundVibrationActivity;
import com.telvetec.childwatch.activity.chat.ChatSettingActivity;
import com.telvetec.childwatch.activity.chat.SelectChatBgActivity;
import com.telvetec.childwatch.activity.chat.SendChatTask;
import com.telvetec.childwatch.activity.chat.VoicePlayClickListener;
import com.telvetec.childwatch.adapter.ChatMsgAdapter;
import com.telvetec.childwatch.base.TabBaseFragment;
import com.telvetec.childwatch.bean.GroupChatMember;
import com.telvetec.childwatch.eventbus.ChatBgSetEvent;
import com.telvetec.childwatch.eventbus.ChatEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Chat;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.permission.PermissionHelper;
import com.telvetec.childwatch.utils.AudioUtils;
import com.telvetec.childwatch.utils.AvatarUrlUtil;
import com.telvetec.childwatch.utils.BitmapUtils;
import com.telvetec.childwatch.utils.DefaultAvatarHelper;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.utils.VibratorUtils;
import com.telvetec.childwatch.utils.VoicePlayUtils;
import com.telvetec.childwatch.utils.VoiceRecorderUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

/**
 * The chat tab: the current watch group's messages (newest last, older pages on pulling down), a
 * text field and a hold-to-talk button, the chosen background, and the new-message sound and
 * vibration.
 */
public class TabMsgFragment extends TabBaseFragment {

    /**
     * The index is the sound type stored by SoundVibrationActivity; alertNewMessage checks the
     * range, so a stored type outside 0..3 plays nothing.
     */
    private static final String[] MSG_SOUND_FILES = {"msg_defalut.mp3", "msg_dongdong.mp3",
            "msg_shuipao.mp3", "msg_yuying.mp3"};

    private View llChatBg;
    private SwipeRefreshLayout srlChat;
    private ListView lvChat;
    private EditText etChatMsg;
    private Button btnChatMode;
    private Button btnChatVoice;
    private Button btnChatSend;
    private View llRecord;
    private ProgressBar pbRecordLevel;
    private ChatMsgAdapter chatMsgAdapter;
    private VoiceRecorderUtils voiceRecorder;
    /**
     * Set by startRecording on ACTION_DOWN and read again on ACTION_UP, where it is either sent or
     * deleted.
     */
    private String voicePath;
    /**
     * How many older pages are listed besides the newest one.
     */
    private int chatGroup = 0;

    public TabMsgFragment() {
    }

    /**
     * A member's nickname (or "not set") and avatar, the default picture chosen by kinship name.
     */
    public static void setAvatarAndNickName(Context context, GroupChatMember member, ImageView avatar, TextView nickName) {
        // A null nickname becomes "", so both the label and the default-avatar choice treat it as
        // not set.
        String name = member.getNickName() == null ? "" : member.getNickName();
        nickName.setText(TextUtils.isEmpty(name) ? context.getString(R.string.not_set) : name);
        // Watch members and phone members get their avatar URL from different builders, both keyed
        // by the avatar id.
        String url = member.isWatch() ? AvatarUrlUtil.getWatchAvatarUrl(member.getAvatarId())
                : AvatarUrlUtil.getMobileAvatarUrl(member.getAvatarId());
        DefaultAvatarHelper.showDefaultAvatar(context, name, avatar, url, member.isWatch());
    }

    @Override
    public void fragmentView() {
        // The layout is inflated into the stub here, and every view lookup below depends on this
        // having happened first.
        mViewStub.setLayoutResource(R.layout.layout_msg_tabs);
        View view = mViewStub.inflate();
        titlebar.setTitle(getString(R.string.tab_msg_title));
        TextView tvSetting = new TextView(mContext);
        tvSetting.setText(R.string.chat_info);
        tvSetting.setGravity(Gravity.CENTER);
        tvSetting.setTextColor(getResources().getColor(R.color.white));
        titlebar.setRightLayoutListener(tvSetting, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatSettingActivity.enterChatSettingActivity(getActivity());
            }
        });

        llChatBg = view.findViewById(R.id.ll_chat_bg);
        srlChat = (SwipeRefreshLayout) view.findViewById(R.id.srl_chat);
        lvChat = (ListView) view.findViewById(R.id.lv_chat);
        etChatMsg = (EditText) view.findViewById(R.id.et_chat_msg);
        btnChatMode = (Button) view.findViewById(R.id.btn_chat_mode);
        btnChatVoice = (Button) view.findViewById(R.id.btn_chat_voice);
        btnChatSend = (Button) view.findViewById(R.id.btn_chat_send);
        llRecord = view.findViewById(R.id.ll_record);
        pbRecordLevel = (ProgressBar) view.findViewById(R.id.pb_record_level);

        chatMsgAdapter = new ChatMsgAdapter(mContext, new ArrayList<Chat>(), this);
        lvChat.setAdapter(chatMsgAdapter);
        srlChat.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                showOlderChats();
            }
        });
        btnChatSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = etChatMsg.getText().toString();
                // Whitespace-only input is neither sent nor cleared; other text is sent as typed,
                // including any surrounding spaces.
                if (!TextUtils.isEmpty(text.trim())) {
                    sendText(text);
                    etChatMsg.setText("");
                }
            }
        });
        btnChatMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the voice button is showing, the tap returns to text mode. On Android 6 and
                // above without the microphone permission it asks for it under code 101 instead,
                // and the answer arrives in onRecordGranted or onRecordDenied.
                if (btnChatVoice.getVisibility() == View.VISIBLE) {
                    showVoiceMode(false);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    PermissionHelper.requestPermission(TabMsgFragment.this, 101, Manifest.permission.RECORD_AUDIO);
                } else {
                    showVoiceMode(true);
                }
            }
        });
        // The recorder posts microphone levels to recordHandler, which moves the level bar.
        voiceRecorder = new VoiceRecorderUtils(recordHandler);
        btnChatVoice.setOnTouchListener(new VoiceTouchListener());

        showChatBg();
        // Scrolls to the newest message on first show.
        loadChats(true);
    }

    @Override
    public void errorViewListener() {
        loadChats(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionGen routes the result to the method annotated with the matching requestCode,
        // here 101.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionSuccess(requestCode = 101)
    public void onRecordGranted() {
        showVoiceMode(true);
    }

    @PermissionFail(requestCode = 101)
    public void onRecordDenied() {
        ToastUtils.showShortToast(mContext, getString(R.string.permission_deny));
    }

    /**
     * In voice mode the hold button replaces the field and the send button, and the mode button is
     * labelled with the mode a tap would switch to.
     */
    private void showVoiceMode(boolean voice) {
        btnChatVoice.setVisibility(voice ? View.VISIBLE : View.GONE);
        etChatMsg.setVisibility(voice ? View.GONE : View.VISIBLE);
        btnChatSend.setVisibility(voice ? View.GONE : View.VISIBLE);
        btnChatMode.setText(voice ? R.string.chat_mode_text : R.string.chat_mode_voice);
    }

    /**
     * Reloads the listed pages; the newest message comes into view when toBottom.
     */
    private void loadChats(boolean toBottom) {
        // Does nothing until fragmentView has built the adapter, so handler messages or events
        // that arrive earlier are ignored.
        if (chatMsgAdapter == null) {
            return;
        }
        // The whole list is replaced with the pages chatGroup selects, not appended to.
        chatMsgAdapter.setChats(LitePalHelper.findLastChats(chatGroup));
        chatMsgAdapter.notifyDataSetChanged();
        if (toBottom && chatMsgAdapter.getCount() > 0) {
            lvChat.setSelection(chatMsgAdapter.getCount() - 1);
        }
    }

    private void showOlderChats() {
        // Keeps the reader's place. With 20 rows shown and 15 older ones added, the count becomes
        // 35 and row 35-20-1 = 14, the last of the older rows, is selected. If nothing older
        // exists, the count stays the same and max(0, -1) selects row 0, but chatGroup still goes
        // up.
        int oldCount = chatMsgAdapter.getCount();
        chatGroup++;
        loadChats(false);
        lvChat.setSelection(Math.max(0, chatMsgAdapter.getCount() - oldCount - 1));
        // Stops the pull-down spinner that the refresh listener started.
        srlChat.setRefreshing(false);
    }

    /**
     * Puts the text into the input field (e.g. "@name " from a long press on an avatar).
     */
    public void setEtChatMsg(String text) {
        // Does nothing before fragmentView has run. Otherwise it switches to text mode so the
        // field is visible and puts the cursor after the inserted text.
        if (etChatMsg != null) {
            showVoiceMode(false);
            etChatMsg.setText(text);
            etChatMsg.setSelection(etChatMsg.getText().length());
        }
    }

    /**
     * Sends a message's text again as this phone's message.
     */
    public void forward(String text) {
        // Null or empty text is ignored, but unlike the send button, whitespace-only text is still
        // sent.
        if (!TextUtils.isEmpty(text)) {
            sendText(text);
        }
    }

    private void sendText(String text) {
        // The 1 comes with text and no audio here; sendVoice passes 2 with audio bytes and no
        // text.
        SmartWatch.Protocols protocol = ProtocolHelper.initChat(1, text, null);
        // The empty path tells SendChatTask there is no voice file. The result comes back through
        // chatHandler.
        new Thread(new SendChatTask(protocol, mContext, chatHandler, "")).start();
    }

    private void sendVoice(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // The whole recording is read into memory before the sending thread starts. A read
            // error shows the send-failed toast and nothing is sent.
            SmartWatch.Protocols protocol = ProtocolHelper.initChat(2, null, ByteString.readFrom(in));
            new Thread(new SendChatTask(protocol, mContext, chatHandler, path)).start();
        } catch (IOException e) {
            ToastUtils.showShortToast(mContext, getString(R.string.chat_send_failed));
        } finally {
            // A failure to close the file shows the same toast, even if sending has already
            // started.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    ToastUtils.showShortToast(mContext, getString(R.string.chat_send_failed));
                }
            }
        }
    }

    /**
     * Every result reloads the list and scrolls to the newest message, whether the send worked or
     * not; a failure also shows a toast.
     */
    private Handler chatHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SendChatTask.CHAT_SEND_FAIL) {
                ToastUtils.showShortToast(mContext, getString(R.string.chat_send_failed));
            }
            loadChats(true);
        }
    };

    /**
     * The recorder reports the microphone level (0..13) every 100 ms while recording.
     */
    private Handler recordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (pbRecordLevel != null) {
                // The level number in msg.what is used directly as the bar's progress.
                pbRecordLevel.setProgress(msg.what);
            }
        }
    };

    /**
     * Records while the button is held; on release a recording of at least MIN_TIME seconds is
     * sent, a shorter one is dropped.
     */
    private class VoiceTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Returning true takes the DOWN event, which is needed for the later UP or
                    // CANCEL to reach this listener.
                    voicePath = voiceRecorder.startRecording();
                    llRecord.setVisibility(View.VISIBLE);
                    btnChatVoice.setText(R.string.chat_voice_release);
                    return true;
                case MotionEvent.ACTION_UP:
                    endRecordView();
                    // Returns the recording's length in seconds, which decides between sending and
                    // deleting.
                    int seconds = voiceRecorder.stopRecoding();
                    if (seconds < VoiceRecorderUtils.MIN_TIME) {
                        ToastUtils.showShortToast(mContext, getString(R.string.chat_voice_too_short));
                        if (voicePath != null) {
                            new File(voicePath).delete();
                        }
                    } else {
                        sendVoice(voicePath);
                    }
                    return true;
                // CANCEL arrives when the gesture is taken away, for example by a scrolling
                // parent; the recording is discarded with no toast and is not sent.
                case MotionEvent.ACTION_CANCEL:
                    endRecordView();
                    voiceRecorder.discardRecording();
                    return true;
                default:
                    // Other actions, such as moves, are left to the button.
                    return false;
            }
        }

        private void endRecordView() {
            llRecord.setVisibility(View.GONE);
            btnChatVoice.setText(R.string.chat_voice_hold);
        }
    }

    /**
     * A custom picture (ShowChatBgActivity) wins over a built-in background (SelectChatBgActivity).
     */
    private void showChatBg() {
        if (llChatBg == null) {
            return;
        }
        SharedPreferences prefs = MyApp.getPreferences();
        String custom = prefs.getString(SelectChatBgActivity.CHAT_BG_CUSTOM, null);
        // The custom picture is stored as a URI string. If it is missing or cannot be decoded, the
        // built-in background is used instead.
        Bitmap bitmap = custom == null ? null : BitmapUtils.uriToBitmap(mContext, Uri.parse(custom));
        if (bitmap != null) {
            llChatBg.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
        } else {
            // The stored int is used directly as a drawable resource id, with CHAT_BG_TYPE1 as the
            // default.
            llChatBg.setBackgroundResource(prefs.getInt(SelectChatBgActivity.CHAT_BG, SelectChatBgActivity.CHAT_BG_TYPE1));
        }
    }

    /**
     * A message that arrived from the watch or another phone is announced by the sound and
     * vibration chosen in SoundVibrationActivity; an SOS has its own alarm already.
     */
    private void alertNewMessage() {
        // Only the most recently stored chat is checked, and it is assumed to be the one the event
        // announced.
        Chat chat = LitePalHelper.getLastChat();
        if (chat == null || chat.getMobileId() == LitePalHelper.getMobileId() || chat.isSOS()) {
            return;
        }
        SharedPreferences prefs = MyApp.getPreferences();
        // The sound needs both the in-app sound switch on and AudioUtils.isAudioNormal. The
        // vibration below is decided separately and ignores the audio state.
        if (!prefs.getBoolean(SoundVibrationActivity.MSG_SOUND_IS_CLOSE, false) && AudioUtils.isAudioNormal(mContext)) {
            int type = prefs.getInt(SoundVibrationActivity.MSG_SOUND_TYPE, SoundVibrationActivity.MSG_SOUND_TYPE_DEFALUT);
            if (type >= 0 && type < MSG_SOUND_FILES.length) {
                VoicePlayUtils.playVoice(MSG_SOUND_FILES[type]);
            }
        }
        if (!prefs.getBoolean(SoundVibrationActivity.MSG_VIBRATION_IS_CLOSE, false)) {
            VibratorUtils.vibrate(mContext);
        }
    }

    @Override
    public void onEventMainThread(Object event) {
        if (event instanceof ChatEvent) {
            ChatEvent chatEvent = (ChatEvent) event;
            // Ids -1 mark a message pushed to this phone; other ids answer this phone's own sends
            // and deletions.
            if (chatEvent.isSucceed() && chatEvent.getWatchId() == -1 && chatEvent.getMobileId() == -1) {
                alertNewMessage();
            }
            // The list is reloaded after every chat event, including failed ones and this phone's
            // own sends.
            loadChats(true);
        } else if (event instanceof ChatBgSetEvent) {
            showChatBg();
        }
        super.onEventMainThread(event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback state is static and shared, so leaving the tab stops whichever voice message is
        // playing, not only one from this list.
        if (VoicePlayClickListener.isPlaying && VoicePlayClickListener.currentPlayListener != null) {
            VoicePlayClickListener.currentPlayListener.stopPlayVoice();
        }
    }
}
