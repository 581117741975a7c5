/*
 * Drives the home screen's chat tab for watch 2001 against a local watch service: sending text and
 * voice, receiving texts, voices, reminders and SOS, voice playback, and the actions behind a tap,
 * double tap and long press. Each test logs in, opens the message tab and waits for the chat
 * ListView; rows are then found by laying the list out in a tall frame and filtering its children
 * by a visible view id and text, polling until a match appears. Two shadows replace platform
 * parts: a microphone that writes fixed AMR bytes and fails early stops, and a network check that
 * can be made slow and empty once. Events on the default EventBus are recorded so playback order
 * can be checked.
 */
package com.telvetec.childwatch.activity.chat;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.telvetec.childwatch.AppTestSupport;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.HomeActivity;
import com.telvetec.childwatch.adapter.ChatMsgAdapter;
import com.telvetec.childwatch.eventbus.PauseEvent;
import com.telvetec.childwatch.eventbus.PlayEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Chat;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.server.WatchService;
import com.telvetec.childwatch.utils.MapUtils;
import com.telvetec.childwatch.utils.PathUtils;
import com.telvetec.childwatch.utils.VoiceRecorderUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat tab with watch 2001: text and voice sent, the watch's messages, voice playback, SOS, message actions. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTestSupport.StreetGeocoder.class, ChatTabTest.Microphone.class})
public class ChatTabTest {
    // The watch id every pushed and counted chat uses.
    static final long WATCH = 2001;
    /** 100 AMR frames of 20 ms: shown as 3 seconds. */
    static final byte[] AMR = amr();

    // Records events from the default bus; registered in openChatTab and unregistered in close, so
    // each test starts with an empty record.
    private final AppTestSupport.Events events = new AppTestSupport.Events();
    WatchService service;
    ActivityController<HomeActivity> screen;
    HomeActivity home;
    ListView list;

    /**
     * The phone's microphone: a recording leaves AMR frames in the recorder's file. Like a device's, the recorder opens
     * its file on prepare (IOException when it cannot) and fails to stop before it caught any sound.
     */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Wall-clock time of the last start(), read by stop() to reject short recordings.
         */
        private long started;

        @Implementation
        protected void prepare() {
            // Creating the output file here makes an unusable path fail at prepare, before
            // recording starts.
            try {
                new FileOutputStream(getOutputPath()).close();
            } catch (IOException e) {
                // Passes the checked IOException up unchanged from a method that declares none.
                Microphone.<RuntimeException>rethrow(e);
            }
            super.prepare();
        }

        @SuppressWarnings("unchecked")
        static <E extends Throwable> void rethrow(Throwable e) throws E {
            throw (E) e;
        }

        @Implementation
        protected void start() {
            started = System.currentTimeMillis();
            super.start();
        }

        @Implementation
        protected void stop() {
            // Throws when not recording or less than 500 ms after start, so an immediate press and
            // release never produces a file.
            if (getState() != STATE_RECORDING || System.currentTimeMillis() - started < 500) {
                throw new RuntimeException("stop failed.");
            }
            try {
                // The fixed AMR bytes become the recording, so a sent voice can be matched byte
                // for byte in voicesSentSince.
                Files.write(new File(getOutputPath()).toPath(), AMR);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            super.stop();
        }
    }

    /** The phone's network: the check after dropNext is set takes 1.5 s and finds none. */
    @Implements(ConnectivityManager.class)
    public static class SlowNetwork extends ShadowConnectivityManager {
        /**
         * Volatile because the test thread sets it while another thread may be the one checking
         * the network.
         */
        static volatile boolean dropNext;

        @Implementation
        protected NetworkInfo getActiveNetworkInfo() {
            // The flag is cleared before the sleep, so exactly one check is slow and empty and
            // every later check sees the normal network.
            if (!dropNext) return super.getActiveNetworkInfo();
            dropNext = false;
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return null;
        }
    }

    static byte[] amr() {
        // A 6-byte header plus 100 frames of 32 bytes: 6 + 3200 = 3206 bytes.
        byte[] b = new byte[6 + 100 * 32];
        System.arraycopy("#!AMR\n".getBytes(), 0, b, 0, 6);
        // 0x3C is written at offsets 6, 38, 70 and so on, one byte at the start of each 32-byte
        // frame; the rest of each frame stays zero.
        for (int i = 6; i < b.length; i += 32) b[i] = 0x3C;
        return b;
    }

    @Before
    public void openChatTab() {
        // Sound capture is set up as in the settings tests; the returned list is not kept here.
        AppTestSupport.soundsPlay(1000);
        EventBus.getDefault().register(events);
        // Logs in and keeps the service that watch pushes go through and that sent chats are
        // counted in.
        service = AppTestSupport.login(13800011001L, "CW2001A");
        screen = Robolectric.buildActivity(HomeActivity.class).setup();
        home = screen.get();
        // The message tab's list is not ready when the click returns, so the test waits for
        // lv_chat to exist before keeping it.
        home.mTabMsg.performClick();
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return home.findViewById(R.id.lv_chat) != null;
            }
        });
        list = (ListView) home.findViewById(R.id.lv_chat);
    }

    @After
    public void close() {
        // Runs the home screen through the rest of its lifecycle, then stops recording bus events.
        screen.pause().stop().destroy();
        EventBus.getDefault().unregister(events);
    }

    /** The list's rows as the screen lays them out (tall enough for all of them). */
    View[] rows() {
        // A 720 by 30000 frame gives every row the adapter shows a child view, as long as all of
        // them fit in that height, so getChildCount counts rows rather than only a screenful.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 30000);
        View[] rows = new View[list.getChildCount()];
        for (int i = 0; i < rows.length; i++) rows[i] = list.getChildAt(i);
        return rows;
    }

    /** The rows showing view id with this text (null: any text), oldest first. */
    List<View> rows(int id, String text) {
        List<View> found = new ArrayList<View>();
        for (View row : rows()) {
            View v = row.findViewById(id);
            // A row matches only when the view and each of its ancestors are VISIBLE; when text is
            // given, id must name a TextView for the cast.
            if (shown(v) && (text == null || text.equals(((TextView) v).getText().toString()))) found.add(row);
        }
        return found;
    }

    /** The newest such row, once there is one. */
    View row(final int id, final String text) {
        // Polls because rows show up after work on other threads; the rows are collected again
        // after the wait so the newest match is returned.
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return !rows(id, text).isEmpty();
            }
        });
        List<View> found = rows(id, text);
        return found.get(found.size() - 1);
    }

    static boolean shown(View v) {
        // Walks up through parents that are Views and stops at the first one that is not; a null
        // view counts as shown.
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) return false;
        }
        return true;
    }

    // Index of the newest recorded event of that type, or -1; comparing two such indexes tells
    // which event came later.
    synchronized int last(Class<?> type) {
        for (int i = events.all.size() - 1; i >= 0; i--) if (type.isInstance(events.all.get(i))) return i;
        return -1;
    }

    /** The watch sends a text; it appears in the list. */
    View watchSays(String text) {
        // Waits for the row, so callers get a view that is already laid out in the list.
        service.pushChat(WATCH, 2, 1, text, null);
        return row(R.id.tv_msg, text);
    }

    void send(String text) {
        ((EditText) home.findViewById(R.id.et_chat_msg)).setText(text);
        home.findViewById(R.id.btn_chat_send).performClick();
    }

    /** How many chats with this text the service holds for the watch. */
    int kept(String text) {
        int n = 0;
        // Counts every matching chat, so a forwarded copy of the same text adds one.
        for (SmartWatch.Chat c : service.chats(WATCH)) if (text.equals(c.getText())) n++;
        return n;
    }

    void waitKept(final String text, final int n) {
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return kept(text) == n;
            }
        });
    }

    static void touch(View v, int action) {
        // One touch at (1, 1) whose down time and event time are both now.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
    }

    /** The long-press menu of a line, and one of its entries chosen. */
    static void menu(View line, int entry) {
        // The long press opens a dialog, and the entry is clicked in the newest one.
        line.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
    }

    @Test
    public void textIsShownAtOnceAndAFailedSendIsRemoved() {
        // The row appears before the service has the chat; waitKept then checks that exactly one
        // copy reached it.
        send("放学了吗");
        row(R.id.tv_me_msg, "放学了吗");
        waitKept("放学了吗", 1);

        // With no active network the send fails: the failure toast shows, and the chat is gone
        // from the list, the database and the service.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send("网断了");
        AppTestSupport.waitForToast(home.getString(R.string.chat_send_failed));
        assertTrue(rows(R.id.tv_me_msg, "网断了").isEmpty());
        for (Chat c : LitePalHelper.findChats()) assertFalse("网断了".equals(c.getText()));
        assertEquals(0, kept("网断了"));
    }

    @Test
    @Config(shadows = SlowNetwork.class)
    public void aFailedSendRemovesItsOwnChatNotTheNextOne() throws Exception {
        // The first send's network check takes 1.5 s and finds no network.
        SlowNetwork.dropNext = true;
        send("没发出去");
        Thread.sleep(1100); // the next message, in the next second, while the first is still being sent
        send("发出去了");
        AppTestSupport.waitForToast(home.getString(R.string.chat_send_failed));
        waitKept("发出去了", 1);
        row(R.id.tv_me_msg, "发出去了");
        // Only the failed message is removed; the second stays in the service and the list.
        for (Chat c : LitePalHelper.findChats()) assertFalse("没发出去".equals(c.getText()));
    }

    @Test
    public void theNewest30ShowNewestLast() {
        // 31 messages are pushed but the list holds 30, and the newest is the last child, at index
        // 29.
        for (int i = 1; i <= 31; i++) service.pushChat(WATCH, 2, 1, "第" + i + "条", null);
        row(R.id.tv_msg, "第31条");
        View[] rows = rows();
        assertEquals(30, rows.length);
        assertEquals("第31条", ((TextView) rows[29].findViewById(R.id.tv_msg)).getText().toString());
    }

    @Test
    public void holdingTheVoiceButtonRecordsAndSends() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The mode button swaps text input for the hold-to-talk voice button.
        home.findViewById(R.id.btn_chat_mode).performClick();
        View voice = home.findViewById(R.id.btn_chat_voice);
        assertTrue(shown(voice));
        // Chats held before this test, so voicesSentSince counts only voices sent from here on.
        int before = service.chats(WATCH).size();

        // An immediate release stops the recorder well under 500 ms, so the shadow throws; the
        // screen hides the record panel and shows the too-short toast.
        touch(voice, MotionEvent.ACTION_DOWN);
        assertTrue(shown(home.findViewById(R.id.ll_record)));
        touch(voice, MotionEvent.ACTION_UP);
        assertFalse(shown(home.findViewById(R.id.ll_record)));
        AppTestSupport.waitForToast(home.getString(R.string.chat_voice_too_short));

        touch(voice, MotionEvent.ACTION_DOWN);
        Thread.sleep(VoiceRecorderUtils.MIN_TIME * 1000 + 100); // the recorder counts wall-clock seconds
        touch(voice, MotionEvent.ACTION_UP);
        // The duration shown comes from the fixed AMR data, 3 seconds, however long the button was
        // held.
        View row = row(R.id.iv_me_voice, null);
        assertEquals(home.getString(R.string.chat_voice_duration, 3),
                ((TextView) row.findViewById(R.id.tv_voice_me_duration)).getText().toString());
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return voicesSentSince(before) > 0;
            }
        });
        // Waiting for the first voice, then asserting exactly one, shows the release sent it only
        // once.
        assertEquals(1, voicesSentSince(before));

        // The voice folder cannot take a file: nothing records, and the release only says it was too short.
        File folder = new File(PathUtils.generateVoiceFilePath(home, "x")).getParentFile();
        // Empties the voice folder and replaces it with a plain file, so no voice file can be
        // created under it.
        for (File f : folder.listFiles()) f.delete();
        assertTrue(folder.delete() && folder.createNewFile());
        assertNull(new VoiceRecorderUtils(null).startRecording());
        // Clears earlier toasts so the wait below needs a new too-short toast.
        ShadowToast.reset();
        touch(voice, MotionEvent.ACTION_DOWN);
        touch(voice, MotionEvent.ACTION_UP);
        AppTestSupport.waitForToast(home.getString(R.string.chat_voice_too_short));
    }

    int voicesSentSince(int before) {
        int voices = 0;
        for (SmartWatch.Chat c : service.chats(WATCH).subList(before, service.chats(WATCH).size())) {
            if (c.getType() == 2 && Arrays.equals(AMR, c.getDatas().toByteArray())) voices++;
        }
        return voices;
    }

    @Test
    public void theWatchsMessagesSosAndRemindersAppear() {
        // Pushes a text, a voice, two reminders and an SOS; the checks below wait for each row
        // rather than assuming arrival order.
        service.pushChat(WATCH, 2, 1, "我到学校了", null);
        service.pushChat(WATCH, 10, 2, null, AMR);
        service.pushRemind(WATCH, 44, "电量低于20%");
        service.pushRemind(WATCH, 45, "进入了 学校");
        service.pushSos(WATCH);

        assertEquals("乐乐", ((TextView) row(R.id.tv_msg, "我到学校了").findViewById(R.id.tv_nickname)).getText().toString());
        View voice = row(R.id.iv_voice, null);
        assertTrue(shown(voice.findViewById(R.id.iv_voice_unread)));
        assertEquals(home.getString(R.string.chat_voice_duration, 3),
                ((TextView) voice.findViewById(R.id.tv_voice_duration)).getText().toString());
        row(R.id.tv_msg_sos, "提醒：电量低于20%");
        row(R.id.tv_msg_sos, "提醒：进入了 学校");

        SmartWatch.Watch watch = service.state(WATCH).getWatch();
        // The SOS text uses the watch's position after MapUtils.earthToHuoXin, passed through the
        // StreetGeocoder shadow's line for that point.
        LatLng at = MapUtils.earthToHuoXin(new LatLng(watch.getLat(), watch.getLon(), false));
        View sos = row(R.id.tv_msg_sos, home.getString(R.string.location_of_baby,
                AppTestSupport.StreetGeocoder.line(at.latitude, at.longitude)));
        // Tapping the SOS row switches the home view pager to page 0.
        sos.findViewById(R.id.ll_msg_sos).performClick();
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return home.mViewpager.getCurrentItem() == 0;
            }
        });
    }

    @Test
    public void aLateSosAddressIsNotWrittenIntoARecycledRow() {
        // An SOS chat saved with an empty child location, so the adapter has to look its address
        // up.
        Chat sos = new Chat();
        sos.setSOS(true);
        sos.setClientType(1);
        sos.setWatchId(WATCH);
        sos.setLat(22.5408);
        sos.setLon(113.9437);
        sos.setChildLocation("");
        sos.save();
        Chat remind = new Chat();
        remind.setWarn(true);
        remind.setClientType(1);
        remind.setWatchId(WATCH);
        remind.setText("电量低于20%");
        remind.save();
        ChatMsgAdapter adapter = new ChatMsgAdapter(home, Arrays.asList(sos, remind), null);
        // Binding the SOS row starts the address lookup for this view.
        View row = adapter.getView(0, null, list);
        adapter.getView(1, row, list); // scrolled on: the SOS row's view now shows the reminder
        final int id = sos.getId();
        // Waits until the lookup has stored an address in the database; the recycled view must
        // still show the reminder's text.
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return !LitePalHelper.getChatById(id).getChildLocation().equals("");
            }
        });
        assertEquals(home.getString(R.string.remind_of_alert, "电量低于20%"),
                ((TextView) row.findViewById(R.id.tv_msg_sos)).getText().toString());
    }

    @Test
    public void aVoiceMessagePlaysOnTapAndPausesTheStories() {
        // With a wired headset on, playback changes the audio mode, which the test checks is back
        // to normal at the end.
        AudioManager audio = (AudioManager) home.getSystemService(Context.AUDIO_SERVICE);
        audio.setWiredHeadsetOn(true);
        service.pushChat(WATCH, 10, 2, null, AMR);
        View row = row(R.id.iv_voice, null);
        row.findViewById(R.id.ll_msg).performClick();
        // The tap posts a PauseEvent, starts the voice animation and marks the chat read at once.
        assertTrue(last(PauseEvent.class) >= 0);
        assertTrue(((AnimationDrawable) ((ImageView) row.findViewById(R.id.iv_voice)).getDrawable()).isRunning());
        assertTrue(LitePalHelper.getLastChat().isRead());
        // Playback is over once a PlayEvent has been posted after the last PauseEvent.
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return last(PlayEvent.class) > last(PauseEvent.class);
            }
        });
        // The row is fetched again, and its unread dot is now hidden.
        assertFalse(shown(row(R.id.iv_voice, null).findViewById(R.id.iv_voice_unread)));
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode()); // the headset's in-call mode ends with the voice

        // A voice whose file is gone is shown but neither played nor marked read.
        service.pushChat(WATCH, 10, 2, null, AMR);
        // Waits for the new voice to be saved unread before deleting its file.
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return !LitePalHelper.getLastChat().isRead();
            }
        });
        Chat gone = LitePalHelper.getLastChat();
        File file = new File(gone.getFilePath());
        assertTrue(file.delete());
        // A text arrives after the deletion; the newest voice row is still the one whose file is
        // gone.
        watchSays("声音没了");
        row(R.id.iv_voice, null).findViewById(R.id.ll_msg).performClick();
        assertFalse(file.exists());
        assertFalse(LitePalHelper.getChatById(gone.getId()).isRead());
        assertFalse(VoicePlayClickListener.isPlaying);
    }

    @Test
    public void messageActions() {
        View line = watchSays("明天见").findViewById(R.id.ll_msg);
        // Two clicks on the line open the big message screen, built here from the last started
        // intent.
        line.performClick();
        line.performClick();
        BigMsgShowActivity big = Robolectric.buildActivity(BigMsgShowActivity.class, AppTestSupport.startedScreen()).setup().get();
        assertEquals("明天见", ((TextView) big.findViewById(R.id.tv_msg)).getText().toString());
        long t = SystemClock.uptimeMillis();
        // A single touch anywhere on the big screen finishes it.
        big.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertTrue(big.isFinishing());

        // Copy puts the line's text on the clipboard.
        menu(row(R.id.tv_msg, "明天见").findViewById(R.id.ll_msg), R.id.tv_copychat);
        ClipboardManager clip = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("明天见", clip.getPrimaryClip().getItemAt(0).getText().toString());
        // Forwarding sends the same text from the phone, so it shows as the phone's own row and
        // the service holds one more copy.
        int kept = kept("明天见");
        menu(row(R.id.tv_msg, "明天见").findViewById(R.id.ll_msg), R.id.tv_forward);
        row(R.id.tv_me_msg, "明天见");
        waitKept("明天见", kept + 1);

        // Long-pressing the watch's avatar puts @, its nickname and a space into the input.
        row(R.id.tv_msg, "明天见").findViewById(R.id.iv_avatar).performLongClick();
        assertEquals("@乐乐 ", ((EditText) home.findViewById(R.id.et_chat_msg)).getText().toString());

        service.pushSos(WATCH);
        // SOS rows refuse copying with a toast, while delete removes one SOS row, checked by
        // waiting for the count to drop by one.
        menu(row(R.id.ll_msg_sos, null).findViewById(R.id.ll_msg_sos), R.id.tv_copychat2);
        assertEquals(home.getString(R.string.voiceOrSosCannotCopy), ShadowToast.getTextOfLatestToast());
        final int lines = rows(R.id.ll_msg_sos, null).size();
        menu(row(R.id.ll_msg_sos, null).findViewById(R.id.ll_msg_sos), R.id.tv_deletechat2);
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return rows(R.id.ll_msg_sos, null).size() == lines - 1;
            }
        });
        // Deleting the SOS leaves the text row in place.
        row(R.id.tv_msg, "明天见");
    }
}
