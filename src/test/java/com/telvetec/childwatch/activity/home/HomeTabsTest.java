/*
 * Robolectric tests that log a phone in through AppTestSupport, build HomeActivity through its
 * lifecycle, and drive it with taps, swipes, broadcasts and pushes from WatchService. Each test
 * then checks the selected tab, the chat tab's count, posted notifications, toasts or dialogs.
 * Pushes and broadcasts are handled off the test's own flow, so results are awaited with
 * AppTestSupport.waitUntil rather than checked at once. Each test uses its own phone number and
 * leaves its controller in screen, so that closeHome can tear the activity down afterwards.
 */
package com.telvetec.childwatch.activity.home;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvetec.childwatch.AppTestSupport;
import com.telvetec.childwatch.AppTestSupport.StreetGeocoder;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.HomeActivity;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Chat;
import com.telvetec.childwatch.server.WatchService;
import com.telvetec.childwatch.view.tab.TabOneView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's tabs: switching, the chat tab's unread mark, SOS, crash and SIM change. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StreetGeocoder.class)
public class HomeTabsTest {
    /**
     * Gives access to the system NotificationManager, whose shadow lists what the app has posted.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by home(), which every test here calls, so closeHome always has a controller to
     * tear down.
     */
    private ActivityController<HomeActivity> screen;

    @After
    public void closeHome() {
        // Ends the activity through the lifecycle order Android requires, so the next test starts
        // with no home screen left alive.
        screen.pause().stop().destroy();
    }

    /**
     * Logs the phone in with watch code CW2001A first, then runs HomeActivity through create,
     * start and resume by calling setup().
     */
    private HomeActivity home(long number) {
        AppTestSupport.login(number, "CW2001A");
        screen = Robolectric.buildActivity(HomeActivity.class).setup();
        return screen.get();
    }

    /**
     * Polls until a view with this id exists, so a test checks a tab's page only after that page's
     * views are in the activity.
     */
    private static void waitForView(final HomeActivity home, final int id) {
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return home.findViewById(id) != null;
            }
        });
    }

    /** The finger moves across the pager from fromX to toX. */
    private static void swipe(View pager, float fromX, float toX) {
        // Each move is stamped 20 ms after the previous one, so the ten moves span 200 ms and the
        // up comes 20 ms later. For a 1000 px pager going from 900 to 100, the moves fall at 820,
        // 740 and so on, down to 100.
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, toX, y, 0));
        // Sixty 16 ms frames give the main looper about 960 ms to run the page's settling scroll
        // before the caller checks the current item.
        for (int frame = 0; frame < 60; frame++) {
            pager.computeScroll(); // what drawing each frame does while the page settles
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Whether the tab shows a red mark with this count. */
    private static boolean marked(TabOneView tab, String count) {
        // A mark counts as shown when any view inside the tab matches the count's text.
        ArrayList<View> found = new ArrayList<View>();
        tab.findViewsWithText(found, count, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private List<Notification> notifications() {
        // Only the notifications still posted are listed, so a cancelled one is gone from this
        // list.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void opensOnTheMapTabAndSwitchesByTapAndSwipe() {
        HomeActivity home = home(13800010101L);
        // The screen opens on item 0, the map tab. The wait for the watch status view confirms
        // that the map page has been built.
        assertEquals(0, home.getCurrentItem());
        assertTrue(home.mTabHome.isSelected());
        waitForView(home, R.id.tv_watch_status);

        // A right-to-left drag over 80% of the width moves the pager forward by one page, to the
        // chat tab at item 1.
        swipe(home.mViewpager, home.mViewpager.getWidth() * 0.9f, home.mViewpager.getWidth() * 0.1f);
        waitForView(home, R.id.lv_chat);
        assertEquals(1, home.getCurrentItem());
        assertTrue(home.mTabMsg.isSelected());
        assertFalse(home.mTabHome.isSelected());

        // A tap moves straight to item 3 with no swipe, and the chat tab loses its selection.
        home.mTabSetting.performClick();
        waitForView(home, R.id.tv_thisappnickname);
        assertEquals(3, home.getCurrentItem());
        assertTrue(home.mTabSetting.isSelected());
        assertFalse(home.mTabMsg.isSelected());
    }

    /** How many chats with this text the phone has stored. */
    private static int stored(String text) {
        int count = 0;
        // Counts exact text matches across every stored chat, so any copies stored earlier in the
        // same JVM are counted as well.
        for (Chat chat : LitePalHelper.findChats()) count += text.equals(chat.getText()) ? 1 : 0;
        return count;
    }

    @Test
    public void chatOnAnotherTabMarksTheChatTabUntilItIsOpened() {
        final HomeActivity home = home(13800010102L);
        // Opens the chat tab once and then leaves it, so the chat below arrives while another tab
        // is showing.
        home.mTabMsg.performClick();
        home.mTabHome.performClick();
        // every phone bound to the watch in this JVM shares the one connection: each gets its copy
        WatchService.start().pushChat(2001, 2, 1, "放学了", null);
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                // The expected count is read from storage instead of being fixed at 1, so the
                // condition holds once the tab shows however many copies were stored.
                return stored("放学了") > 0 && marked(home.mTabMsg, String.valueOf(stored("放学了")));
            }
        });
        // One notification is posted, and its content text ends with the chat's text.
        assertEquals(1, notifications().size());
        assertTrue(shadowOf(notifications().get(0)).getContentText().toString().endsWith("放学了"));

        // Opening the chat tab clears its count and cancels the notification.
        home.mTabMsg.performClick();
        assertFalse(marked(home.mTabMsg, String.valueOf(stored("放学了"))));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void tappingAnSosInTheChatBringsTheMapTab() {
        AppTestSupport.soundsPlay(1000);
        final HomeActivity home = home(13800010103L);
        home.mTabMsg.performClick();
        waitForView(home, R.id.lv_chat);
        final ListView chats = (ListView) home.findViewById(R.id.lv_chat);
        WatchService.start().pushSos(2001);
        final View[] sos = new View[1];
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                // Builds a fresh view for the adapter's last row on each poll. It waits until that
                // row has an SOS part with a click listener. The one-slot array carries the view
                // out of the anonymous class, which can only read final locals.
                int last = chats.getAdapter().getCount() - 1;
                sos[0] = last < 0 ? null : chats.getAdapter().getView(last, null, chats).findViewById(R.id.ll_msg_sos);
                return sos[0] != null && sos[0].hasOnClickListeners();
            }
        });
        // The SOS row's listener brings the pager back to item 0 and selects the map tab.
        sos[0].performClick();
        assertEquals(0, home.getCurrentItem());
        assertTrue(home.mTabHome.isSelected());
    }

    @Test
    public void aCrashOnAnotherThreadIsToldAndTheHomeScreenCloses() throws Exception {
        final HomeActivity home = home(13800010104L);
        // An exception left uncaught on a thread of its own. Joining the thread makes sure it has
        // died before the test waits for the screen to close.
        Thread connection = new Thread() {
            public void run() {
                throw new IllegalStateException("服务器连接失败");
            }
        };
        connection.start();
        connection.join();
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return home.isFinishing();
            }
        });
        // The crash is told to the user as the server_refuse string, shown in the latest toast.
        assertEquals(home.getString(R.string.server_refuse), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSimChangeClearsTheDataAndAsksToLeave() {
        HomeActivity home = home(13800010105L);
        // A SIM state change is sent the way the system would broadcast it.
        AppTestSupport.broadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                // Before any dialog exists getLatestDialog returns null, so that case is checked
                // first.
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.simcard_has_change), ((TextView) ask.findViewById(R.id.dialog_message)).getText().toString());
        // Both the phone id and the current watch id are already 0 while the dialog is still
        // waiting for an answer.
        assertEquals(0, LitePalHelper.getMobileId());
        assertEquals(0, LitePalHelper.getCurWatchId());

        // The positive button both finishes the home screen and dismisses the dialog.
        ask.findViewById(R.id.dialog_positive).performClick();
        assertTrue(home.isFinishing());
        assertFalse(ask.isShowing());
    }
}
