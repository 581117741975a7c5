/*
 * Drives the alarm, class-time lock and power switch screens, and checks that each edit shows on
 * screen and is held equally in the LitePal tables and the service. addChangeSwitchDelete runs one
 * script of add, change, switch off and delete against either week-time screen. An Items object
 * turns alarms or locks from either store into {start, end, weekDay, enabled} arrays; alarms have
 * one time, so it fills both start and end. waitFor polls until the single row's title, switch and
 * day summary match, then compares both stores with the expected array. The power test covers the
 * open time, the close switch, the refusal of equal times and SettingItemView's summary.
 */
package com.telvetec.childwatch.activity.menu;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telvetec.childwatch.AppTestSupport;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Alarm;
import com.telvetec.childwatch.litepal.model.Lock;
import com.telvetec.childwatch.litepal.model.PowerSwitch;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.server.WatchService;
import com.telvetec.childwatch.view.SettingItemView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Alarms (type 6), class-time locks (type 7) and power on/off times (type 11): each change is sent whole and the
 * screen shows the reply; the database and the stand-in service then hold the same.
 */
@RunWith(RobolectricTestRunner.class)
public class WeekTimeAndPowerTest {
    private static final String QR = "CW2003C";
    private WatchService service;
    private long watchId;

    @Before
    public void logIn() {
        // The phone logged in before each test; every screen reads the watch found by QR.
        service = AppTestSupport.login(13800012201L, QR);
        watchId = service.watchIdByQr(QR);
    }

    /** Items as {start, end, weekDay, enabled}, from the database or the service. */
    private interface Items {
        List<int[]> kept();

        List<int[]> saved();
    }

    /**
     * Times are hhmm integers: 815 sets hour 8 and minute 15.
     */
    private static void pick(Dialog dialog, int pickerId, int time) {
        TimePicker picker = (TimePicker) dialog.findViewById(pickerId);
        picker.setCurrentHour(time / 100);
        picker.setCurrentMinute(time % 100);
    }

    /** Fills the open editor (start, end, one more day) and confirms it. */
    private static void edit(int start, int end, int day) {
        // The day checkbox is the child of ll_week at that index; it is checked on top of any days
        // already set.
        Dialog dialog = ShadowDialog.getLatestDialog();
        pick(dialog, R.id.tp_start, start);
        pick(dialog, R.id.tp_end, end);
        ((CheckBox) ((ViewGroup) dialog.findViewById(R.id.ll_week)).getChildAt(day)).setChecked(true);
        dialog.findViewById(R.id.dialog_positive).performClick();
    }

    /**
     * With an end, 815 and 1145 give "08:15 - 11:45"; without one only "08:15".
     */
    private static String shown(int start, int end, boolean hasEnd) {
        String time = String.format("%02d:%02d", start / 100, start % 100);
        return hasEnd ? time + String.format(" - %02d:%02d", end / 100, end % 100) : time;
    }

    /** Waits until the screen shows the one expected item (none for null), then checks database and service. */
    private static void waitFor(final ViewGroup rows, final boolean hasEnd, Items items, final int[] expected) {
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                // Null expects the list empty, after a delete.
                if (expected == null) return rows.getChildCount() == 0;
                if (rows.getChildCount() != 1) return false;
                SettingItemView row = (SettingItemView) rows.getChildAt(0);
                // The expected weekDay values match one bit per checkbox index: child 1 gives 2,
                // and adding child 5 gives 2 + 32 = 34, the two-day summary.
                return shown(expected[0], expected[1], hasEnd).equals(((TextView) row.findViewById(R.id.title)).getText().toString())
                        && row.getCurSwitchStatus() == (expected[3] == 1)
                        && (expected[2] == 2 ? "一" : "一 五").equals(((TextView) row.findViewById(R.id.summary)).getText().toString());
            }
        });
        // Each store must then hold exactly one item equal to the expected array, or none after
        // the delete.
        for (List<int[]> list : Arrays.asList(items.saved(), items.kept())) {
            assertEquals(expected == null ? 0 : 1, list.size());
            if (expected != null) {
                assertArrayEquals(expected, list.get(0));
            }
        }
    }

    /** Add 07:30 (end 09:00) on Monday, change to 08:15 (end 11:45) adding Friday, switch off, delete. */
    private static void addChangeSwitchDelete(WeekTimeListActivity screen, boolean hasEnd, Items items) {
        ViewGroup rows = (ViewGroup) screen.findViewById(R.id.ll_time_items);
        ((ViewGroup) screen.findViewById(R.id.scroller_title_bar)).getChildAt(2).performClick();
        edit(730, 900, 1);
        // Without an end the expected end equals the start, matching how Items fills alarms.
        waitFor(rows, hasEnd, items, new int[]{730, hasEnd ? 900 : 730, 2, 1});

        // Clicking the row reopens the editor on that item; Friday is added to Monday.
        rows.getChildAt(0).performClick();
        edit(815, 1145, 5);
        waitFor(rows, hasEnd, items, new int[]{815, hasEnd ? 1145 : 815, 34, 1});

        ((SettingItemView) rows.getChildAt(0)).getRightLayout().performClick();
        // The row's right layout toggles the switch, so enabled becomes 0 while times and days
        // stay.
        waitFor(rows, hasEnd, items, new int[]{815, hasEnd ? 1145 : 815, 34, 0});

        // A long click asks to delete; confirming leaves the list empty and shows the empty hint.
        rows.getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        waitFor(rows, hasEnd, items, null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_time_empty).getVisibility());
    }

    @Test
    public void alarmsAreAddedChangedSwitchedAndDeleted() {
        addChangeSwitchDelete(Robolectric.buildActivity(AlarmSetActivity.class).setup().get(), false, new Items() {
            public List<int[]> kept() {
                List<int[]> list = new ArrayList<int[]>();
                for (SmartWatch.Alarm a : service.state(watchId).getAlarmsList()) {
                    // An alarm has a single time, so it fills both start and end.
                    list.add(new int[]{a.getTime(), a.getTime(), a.getWeekDay(), a.getEnable() ? 1 : 0});
                }
                return list;
            }

            public List<int[]> saved() {
                List<int[]> list = new ArrayList<int[]>();
                for (Alarm a : LitePalHelper.findAlarms()) {
                    list.add(new int[]{a.getTime(), a.getTime(), a.getWeekDay(), a.isEnable() ? 1 : 0});
                }
                return list;
            }
        });
    }

    @Test
    public void classTimeLocksAreAddedChangedSwitchedAndDeleted() {
        addChangeSwitchDelete(Robolectric.buildActivity(StealthClassActivity.class).setup().get(), true, new Items() {
            public List<int[]> kept() {
                List<int[]> list = new ArrayList<int[]>();
                for (SmartWatch.Lock l : service.state(watchId).getLocksList()) {
                    list.add(new int[]{l.getStartTime(), l.getEndTime(), l.getWeekDay(), l.getEnable() ? 1 : 0});
                }
                return list;
            }

            public List<int[]> saved() {
                List<int[]> list = new ArrayList<int[]>();
                for (Lock l : LitePalHelper.findLocks()) {
                    list.add(new int[]{l.getStartTime(), l.getEndTime(), l.getWeekDay(), l.isEnable() ? 1 : 0});
                }
                return list;
            }
        });
    }

    /**
     * The time picker is the first child of the dialog's content frame.
     */
    private static TimePicker picker() {
        return (TimePicker) ((FrameLayout) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getChildAt(0);
    }

    @Test
    public void powerTimesAreSentWholeAndEqualTimesAreRefused() {
        PowerSwitchActivity screen = Robolectric.buildActivity(PowerSwitchActivity.class).setup().get();
        final SettingItemView open = (SettingItemView) screen.findViewById(R.id.item_power_open);
        final SettingItemView close = (SettingItemView) screen.findViewById(R.id.item_power_close);
        // Kept so the test can show that changing the open time leaves the close time as it was.
        final int closeTime = service.state(watchId).getPowerSwitch().getCloseTime();
        open.performClick();
        picker().setCurrentHour(6);
        picker().setCurrentMinute(45);
        // Confirming sends the change; the row shows "06:45" and both stores hold 645 with the
        // open switch on.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return "06:45".equals(open.getContent());
            }
        });
        assertTrue(open.getCurSwitchStatus());
        PowerSwitch saved = LitePalHelper.getPowerSwitch();
        SmartWatch.PowerSwitch kept = service.state(watchId).getPowerSwitch();
        assertEquals(645, saved.getOpenTime());
        assertEquals(645, kept.getOpenTime());
        assertTrue(saved.isOpenEnable() && kept.getOpenEnable());
        assertEquals(closeTime, kept.getCloseTime());

        // The close switch may start either way, so the test flips it and expects the opposite
        // state.
        final boolean closeOn = kept.getCloseEnable();
        close.getRightLayout().performClick();
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return close.getCurSwitchStatus() != closeOn;
            }
        });
        assertEquals(!closeOn, LitePalHelper.getPowerSwitch().isCloseEnable());
        assertEquals(!closeOn, service.state(watchId).getPowerSwitch().getCloseEnable());

        // A close time of 06:45 equals the open time, so it is refused straight away with a toast
        // and the service keeps the old close time.
        close.performClick();
        picker().setCurrentHour(6);
        picker().setCurrentMinute(45);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertEquals("开机时间和关机时间不能相同", ShadowToast.getTextOfLatestToast());
        assertEquals(closeTime, service.state(watchId).getPowerSwitch().getCloseTime());

        // an id of zero hides the summary again
        close.setSummary(R.string.text_sucess);
        // A resource id of 0 is the value that hides the summary.
        close.setSummary(0);
        assertEquals(View.GONE, close.findViewById(R.id.summary).getVisibility());
    }
}
