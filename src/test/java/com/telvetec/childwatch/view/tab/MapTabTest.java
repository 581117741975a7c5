/*
 * Drives the map tab of HomeActivity against the WatchService test double. openMap logs a phone in
 * through AppTestSupport, builds the activity and finds its TrackView; the tests then click
 * buttons or push watch data from the service and wait for the map, labels, toasts, dialogs and
 * started intents to follow. The fields screen, home and map are set only by openMap, so every
 * test calls it first, and closeHome tears the activity down after each test. Each test logs in
 * with its own phone number, and the test that changes the watch's number restores it in a finally
 * block.
 */
package com.telvetec.childwatch.view.tab;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.telvetec.childwatch.AppTestSupport;
import com.telvetec.childwatch.AppTestSupport.StreetGeocoder;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.HomeActivity;
import com.telvetec.childwatch.activity.menu.WatchInfoSetActivity;
import com.telvetec.childwatch.amap.activity.safezone.SetSafeZoneActivity;
import com.telvetec.childwatch.amap.view.TrackView;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Chat;
import com.telvetec.childwatch.litepal.model.Server;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.server.WatchService;
import com.telvetec.childwatch.utils.DateUtils;
import com.telvetec.childwatch.utils.MapUtils;
import com.telvetec.childwatch.view.track.ChargeTipFragment;
import com.telvetec.childwatch.view.widget.TrackViewToolsBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map tab: the watch on the map, locating and calling it, and the "more" pop-up's items. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StreetGeocoder.class)
public class MapTabTest {
    /**
     * Robolectric's application; its shadow records pop-ups, started activities and granted
     * permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<HomeActivity> screen;
    private HomeActivity home;
    /**
     * The TrackView inside the home pager; its mAMap gives the markers and the camera.
     */
    private TrackView map;

    @After
    public void closeHome() {
        // Needs openMap to have run, since screen is set only there.
        screen.pause().stop().destroy();
    }

    /**
     * Returns the service the phone is logged in to, so the test can push locations and read watch
     * state; setup() takes the activity up to a resumed, visible state.
     */
    private WatchService openMap(long number, String qr) {
        WatchService service = AppTestSupport.login(number, qr);
        screen = Robolectric.buildActivity(HomeActivity.class).setup();
        home = screen.get();
        // The TrackView sits inside the pager's pages, so the recursive find looks it up.
        map = find((ViewGroup) home.findViewById(R.id.view_pager));
        return service;
    }

    /**
     * Depth-first in child order: each ViewGroup child is searched before its next sibling, and
     * the first TrackView found is returned, or null when there is none.
     */
    private static TrackView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            TrackView found = child instanceof TrackView ? (TrackView) child
                    : child instanceof ViewGroup ? find((ViewGroup) child) : null;
            if (found != null) return found;
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Takes the first marker on screen as the watch's; the my-location test instead scans all
     * markers by icon.
     */
    private Marker watchMarker() {
        return map.mAMap.getMapScreenMarkers().get(0);
    }

    /**
     * Allows 1e-9 degrees, about 0.1 mm (1e-9 × 111195 m), and is false for a null point.
     */
    private static boolean at(LatLng p, LatLng q) {
        return p != null && Math.abs(p.latitude - q.latitude) < 1e-9 && Math.abs(p.longitude - q.longitude) < 1e-9;
    }

    /** The watch's marker, its circle and the camera all stand at p. */
    private void waitForWatchAt(final LatLng p) {
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                // mCircle is read by reflection; the condition expects it to be set already.
                Circle circle = ReflectionHelpers.getField(map, "mCircle");
                return at(watchMarker().getPosition(), p) && at(circle.getCenter(), p) && at(map.mAMap.getCameraPosition().target, p);
            }
        });
    }

    /** Opens the title bar's "more" pop-up and taps its item. */
    private void more(int item) {
        ((ViewGroup) home.findViewById(R.id.layout_titlebar)).getChildAt(1).performClick();
        // The application's shadow keeps the last PopupWindow shown, which must be the "more"
        // pop-up just opened.
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(item).performClick();
    }

    /**
     * Taps the positive button of the newest dialog, as the bill and volume steps need.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
    }

    @Test
    public void theWatchIsShownWhereItIsWithItsStateAddressAndBattery() {
        WatchService service = openMap(13800010301L, "CW2002B");
        // The map shows GCJ-02 positions, so the expected point is the pushed WGS-84 fix converted
        // by MapUtils.
        final LatLng shown = MapUtils.earthToHuoXin(new LatLng(39.9900, 116.3200, false));
        // The date is read before the push and again at the check, and either is accepted, so the
        // test holds when the clock moves on between the two reads.
        String before = DateUtils.dateString();
        // Arguments are watch id, longitude, latitude, location type, address and battery;
        // longitude comes before latitude.
        service.pushLocation(2002, 116.3200, 39.9900, 2, "海淀区", 55);
        waitForWatchAt(shown);
        String name = service.state(2002).getWatch().getNickName();
        assertEquals(home.getString(R.string.online_state, "在线", name), text(R.id.tv_watch_status));
        // Location type 2 is shown as WiFi.
        assertEquals(home.getString(R.string.location_type, "WiFi"), text(R.id.tv_locatetype));
        String time = text(R.id.tv_locatetime);
        assertTrue(time, time.equals(home.getString(R.string.update_time, before))
                || time.equals(home.getString(R.string.update_time, DateUtils.dateString())));
        assertEquals("55%", text(R.id.charge_num));
        // The address line comes from the StreetGeocoder shadow for the converted point, not from
        // the address in the push, and it arrives later, so the test waits for it.
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return text(R.id.tv_address).equals(home.getString(R.string.baby_location,
                        StreetGeocoder.line(shown.latitude, shown.longitude)));
            }
        });

        // A fix at 0,0 with an empty address: the battery still changes to 50%, but the marker,
        // circle and camera must stay at the last real position.
        service.pushLocation(2002, 0, 0, 1, "", 50);
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return text(R.id.charge_num).equals("50%");
            }
        });
        waitForWatchAt(shown);
        // A further fix with another type and address; nothing is asserted about it.
        service.pushLocation(2002, 116.3162, 39.9839, 1, "北京市海淀区中关村大街", 70);
    }

    @Test
    public void locateAsksTheWatchAndThePushedPositionMovesTheMarker() {
        WatchService service = openMap(13800010302L, "CW2001A");
        // Locate first toasts the start text, and the success toast must follow.
        map.findViewById(R.id.force_location).performClick();
        assertEquals(home.getString(R.string.start_location), ShadowToast.getTextOfLatestToast());
        AppTestSupport.waitForToast("定位成功");

        // A later push from the service moves the watch to the new converted position.
        service.pushLocation(2001, 113.9600, 22.5600, 1, "深圳湾公园", 75);
        waitForWatchAt(MapUtils.earthToHuoXin(new LatLng(22.5600, 113.9600, false)));
    }

    @Test
    public void callOffersTheWatchNumberOrOpensTheWatchInfoWithoutOne() {
        WatchService service = openMap(13800010303L, "CW2003C");
        // The number the service holds for the watch, used for the dialog check and to restore it
        // at the end.
        final long number = service.state(2003).getWatch().getNumber();
        // With CALL_PHONE granted, the dialog's call button leads straight to an ACTION_CALL
        // intent for the number.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        map.findViewById(R.id.call_baby).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(String.valueOf(number), ((TextView) offer.findViewById(R.id.number)).getText().toString());
        offer.findViewById(R.id.call).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + number, call.getDataString());

        try {
            // Sets the watch's number to 0 and waits until the local database has it; after that
            // the call button opens WatchInfoSetActivity instead of the dialog.
            MobileClient.send(ProtocolHelper.updateWatchNumber(0), app, null);
            AppTestSupport.waitUntil(new AppTestSupport.Condition() {
                public boolean holds() {
                    return LitePalHelper.getCurLoginWatch().getNumber() == 0;
                }
            });
            map.findViewById(R.id.call_baby).performClick();
            assertEquals(WatchInfoSetActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Restores the number even if an assertion above failed, and waits until it is stored
            // again.
            MobileClient.send(ProtocolHelper.updateWatchNumber(number), app, null);
            AppTestSupport.waitUntil(new AppTestSupport.Condition() {
                public boolean holds() {
                    return LitePalHelper.getCurLoginWatch().getNumber() == number;
                }
            });
        }
    }

    @Test
    public void moreOpensSafeZonesQueriesTheBillIntoTheChatAndRingsTheWatch() {
        WatchService service = openMap(13800010304L, "CW2001A");
        more(R.id.tv_fence);
        // The fence item opens SetSafeZoneActivity.
        assertEquals(SetSafeZoneActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        more(R.id.tv_bill);
        // The bill query asks for confirmation; once it is confirmed, a waiting toast shows and
        // the reply later lands as a chat entry.
        confirm();
        assertEquals(home.getString(R.string.querycall_wait), ShadowToast.getTextOfLatestToast());
        // The expected chat text is the service's balance reply inside the balancequery_text
        // format, and the last chat must be flagged as a bill.
        final String bill = home.getString(R.string.balancequery_text, "您的话费余额为36.50元");
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                Chat last = LitePalHelper.getLastChat();
                return last != null && last.isBill() && bill.equals(last.getText());
            }
        });

        more(R.id.tv_findwatch);
        // Find-watch toasts that the message was sent; the watch's reply is then stored in the
        // Server record with id 1.
        assertEquals(home.getString(R.string.chat_already_sent), ShadowToast.getTextOfLatestToast());
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return "手表正在响铃".equals(DataSupport.find(Server.class, 1).getMsg());
            }
        });
    }

    @Test
    public void volumeShowsTheStoredLevelAndSavesTheNewOne() {
        final WatchService service = openMap(13800010305L, "CW2003C");
        // The dialog must open on the service's stored volume, both on the seek bar and on its
        // label.
        int stored = service.state(2003).getWatch().getVolume();
        more(R.id.tv_voice);
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar level = (SeekBar) dialog.findViewById(R.id.volume);
        TextView label = (TextView) dialog.findViewById(R.id.tv_volume);
        assertEquals(stored, level.getProgress());
        assertEquals(String.valueOf(stored), label.getText().toString());

        level.setProgress(7);
        // Level 7 shows the maximum-volume text instead of a number.
        assertEquals(home.getString(R.string.watchset_maxvolume), label.getText().toString());
        confirm();
        AppTestSupport.waitForToast(home.getString(R.string.text_sucess));
        // After confirming and the success toast, the service and the local watch record both hold
        // 7.
        assertEquals(7, service.state(2003).getWatch().getVolume());
        assertEquals(7, LitePalHelper.getCurLoginWatch().getVolume());
    }

    @Test
    public void myLocationShowsThePhoneOnTheMap() {
        // Location is turned on before the activity is built, and the phone's position is set only
        // after the my-location item is tapped.
        AppTestSupport.locationOn();
        openMap(13800010306L, "CW2001A");
        more(R.id.tv_mylocation);
        assertEquals("正在定位", ShadowToast.getTextOfLatestToast());
        AppTestSupport.phoneAt(30.2741, 120.1551);
        // Unlike the watch, the phone's point is expected unconverted, on a marker with the
        // my-location icon, with the camera target there too.
        final LatLng phone = new LatLng(30.2741, 120.1551);
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                for (Marker marker : map.mAMap.getMapScreenMarkers()) {
                    if (marker.getIcon().getResourceId() == R.mipmap.ic_my_location && at(marker.getPosition(), phone)) {
                        return at(map.mAMap.getCameraPosition().target, phone);
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void theBatteryTipStopsSlidingWhenItIsRemovedMidway() {
        openMap(13800010307L, "CW2001A");
        ChargeTipFragment tip = (ChargeTipFragment) home.getSupportFragmentManager().findFragmentById(R.id.charge_tip_fragment);
        View pop = tip.getView().findViewById(R.id.pop_view);
        pop.setVisibility(View.VISIBLE);
        // closePop(true) starts the pop-up moving, and its translation right after the call is the
        // start value.
        tip.closePop(true);
        float from = pop.getTranslationX();
        home.getSupportFragmentManager().beginTransaction().remove(tip).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // After the fragment is removed with commitNow and the main looper runs 400 ms, the
        // translation must be unchanged, so the slide stops with the removal.
        assertEquals(from, pop.getTranslationX(), 0f);
    }

    @Test
    public void theNowPositionButtonIsSelectedWhileItLocates() {
        openMap(13800010308L, "CW2001A");
        // A standalone toolbar built with null attributes; clicking its now-position item must set
        // isPos and select the item.
        TrackViewToolsBar bar = new TrackViewToolsBar(home, null);
        View nowPos = bar.findViewById(R.id.item_nowpos);
        nowPos.performClick();
        assertTrue(bar.isPos);
        assertTrue(nowPos.isSelected());
    }
}
