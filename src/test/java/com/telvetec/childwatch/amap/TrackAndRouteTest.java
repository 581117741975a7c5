/*
 * Tests three screens with StreetGeocoder standing in for address look-up. TimeHelperActivity
 * draws a day's track, either from WatchService pushes or from the LitePal Point table, and moves
 * a marker along it. SimpleNaviRouteActivity plans a route with AMapNavi from the phone's fix to
 * the logged-in watch and hands over to SimpleNaviActivity, which speaks through TTSController.
 * TrackListActivity lists a day's points with their addresses. Each test waits through
 * AppTestSupport.waitUntil on visible state: the markers, the navigator's current path object, the
 * list adapter or the hint text. Two tests finish by pushing the location the watch was seeded
 * with.
 */
package com.telvetec.childwatch.amap;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.telvetec.childwatch.AppTestSupport;
import com.telvetec.childwatch.AppTestSupport.StreetGeocoder;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.home.daohang.SimpleNaviActivity;
import com.telvetec.childwatch.activity.home.daohang.SimpleNaviRouteActivity;
import com.telvetec.childwatch.amap.activity.timehelper.TimeHelperActivity;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Fence;
import com.telvetec.childwatch.litepal.model.Point;
import com.telvetec.childwatch.litepal.model.Watch;
import com.telvetec.childwatch.server.WatchService;
import com.telvetec.childwatch.test.TrackListActivity;
import com.telvetec.childwatch.utils.DateUtils;
import com.telvetec.childwatch.utils.MapUtils;
import com.telvetec.childwatch.utils.TTSController;
import com.telvetec.childwatch.view.calendar.CalendarItemView;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** History track (TimeHelperActivity), navigation route (SimpleNaviRouteActivity) and the location-history screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StreetGeocoder.class)
public class TrackAndRouteTest {

    private static Fence fence(String name, double lat, double lon) {
        Fence fence = new Fence();
        fence.setName(name);
        fence.setLat(lat);
        fence.setLon(lon);
        // Every zone made here has a radius of 150 and is saved locally; it is returned so a test
        // can read its centre.
        fence.setRadius(150);
        fence.save();
        return fence;
    }

    private static List<Marker> marks(TimeHelperActivity screen) {
        // Markers come back in the order they were added, and the helpers take the last one as the
        // moving marker.
        return screen.mAMap.getMapScreenMarkers();
    }

    /** Plays the shown line and waits until the moving marker stands at the line's end. */
    private static void play(final TimeHelperActivity screen, int button, final double lat, final double lon) {
        screen.findViewById(button).performClick();
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                Marker moving = marks(screen).get(marks(screen).size() - 1);
                LatLng at = moving.getPosition();
                // Playback is done when isMoving is false, the marker has its plain icon again and
                // it stands within 1e-9 of the given end.
                return !screen.isMoving && moving.getIcon().getResourceId() == R.mipmap.marker
                        && Math.abs(at.latitude - lat) < 1e-9 && Math.abs(at.longitude - lon) < 1e-9;
            }
        });
    }

    @Test
    public void todaysTrackIsDrawnCutBetweenHomeAndSchoolAndOtherDaysComeFromTheDatabase() {
        final WatchService service = AppTestSupport.login(13800013003L, "CW2002B");
        DataSupport.deleteAll(Fence.class);
        fence("家", 30.2700, 120.1500);
        Fence school = fence("学校", 30.2740, 120.1560);
        // pushLocation takes longitude before latitude; the three pushes lead from home through a
        // midpoint to school.
        service.pushLocation(2002, 120.1500, 30.2700, 1, "家", 70);
        service.pushLocation(2002, 120.1530, 30.2720, 1, "路上", 70);
        service.pushLocation(2002, 120.1560, 30.2740, 1, "学校", 70);
        final TimeHelperActivity screen = Robolectric.buildActivity(TimeHelperActivity.class).setup().get();
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                List<Point> points = TimeHelperActivity.track.getPoint();
                // The wait needs at least three points, the last one at school, and two markers
                // beyond the points, which belong to the two zones.
                return points.size() >= 3 && points.get(points.size() - 1).getLat() == 30.2740 && marks(screen).size() == points.size() + 2;
            }
        });
        int today = TimeHelperActivity.track.getPoint().size();
        assertEquals(R.mipmap.ic_marker_start, marks(screen).get(0).getIcon().getResourceId());
        // The marker at index today-1, the track's last point, carries the end icon.
        assertEquals(R.mipmap.ic_marker_end, marks(screen).get(today - 1).getIcon().getResourceId());
        // Today's points are also stored locally for watch 2002.
        assertEquals(today, LitePalHelper.findTrack(DateUtils.getToday(), 2002).size());

        LatLng schoolOnMap = MapUtils.earthToHuoXin(new LatLng(school.getLat(), school.getLon(), false));
        play(screen, R.id.item_school, schoolOnMap.latitude, schoolOnMap.longitude);
        assertEquals(5 + 2 + 1, marks(screen).size()); // the cut with both zones' centres, the zones, the moving mark
        screen.findViewById(R.id.item_home).performClick();
        // The day's track runs only from home to school, so asking for the way home shows a toast.
        assertEquals(screen.getString(R.string.toast_no_go_home_track), ShadowToast.getTextOfLatestToast());

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -3);
        // The day is read as a number from dateToStr; each point's time below is that number with
        // the digits 090000 appended, since multiplying by 1000000 leaves six zero digits.
        long date = Long.parseLong(DateUtils.dateToStr(day.getTime()));
        for (double[] p : new double[][]{{30.2900, 120.1700}, {30.2930, 120.1740}}) {
            Point point = new Point();
            point.setDate(date);
            point.setTime(date * 1000000L + 90000);
            point.setLat(p[0]);
            point.setLon(p[1]);
            point.setWatchId(2002);
            point.save();
        }
        pickDay(screen, day);
        // Two stored points plus the two zone markers.
        assertEquals(2 + 2, marks(screen).size());
        LatLng end = MapUtils.earthToHuoXin(new LatLng(30.2930, 120.1740, false));
        play(screen, R.id.item_play, end.latitude, end.longitude);

        day.add(Calendar.DAY_OF_MONTH, -1); // a walk due east: both points on one latitude
        date = Long.parseLong(DateUtils.dateToStr(day.getTime()));
        for (double lon : new double[]{139.7000, 139.7040}) {
            Point point = new Point();
            point.setDate(date);
            point.setTime(date * 1000000L + 90000);
            point.setLat(35.6800);
            point.setLon(lon);
            point.setWatchId(2002);
            point.save();
        }
        pickDay(screen, day);
        // Unlike the earlier ends, the expected end here is the raw stored coordinate, with no
        // earthToHuoXin conversion.
        play(screen, R.id.item_play, 35.6800, 139.7040);
        service.pushLocation(2002, 116.3162, 39.9839, 1, "北京市海淀区中关村大街", 70); // back where it was seeded
    }

    /** Opens the calendar under the title and taps the day. */
    private static void pickDay(TimeHelperActivity screen, Calendar day) {
        screen.findViewById(R.id.layout_title_item).performClick();
        final View calendar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Midnight of the chosen day, the value a calendar cell's dateTime must equal.
        final long midnight = DateUtils.StringToDate(DateUtils.dateToStr(day.getTime()), "yyyyMMdd").getTime();
        final View[] item = new View[1];
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                // The assignment keeps the found cell for the click after the wait.
                return (item[0] = find(calendar, midnight)) != null;
            }
        });
        item[0].performClick();
    }

    private static View find(View view, long midnight) {
        if (view instanceof CalendarItemView) {
            CalendarItemView day = (CalendarItemView) view;
            // A calendar cell with no item, or with another day, ends this branch with null.
            return day.getCalendarItem() != null && day.getCalendarItem().dateTime == midnight ? day : null;
        }
        // Depth-first over child views; the first matching cell is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), midnight);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void routeFromThePhoneToTheWatchByCarOrOnFootThenNavigationSpeaks() {
        AppTestSupport.login(13800013005L, "CW2001A");
        AppTestSupport.locationOn();
        SimpleNaviRouteActivity route = Robolectric.buildActivity(SimpleNaviRouteActivity.class).setup().get();
        // The phone's fix is set after setup, so the route is planned once that fix arrives.
        AppTestSupport.phoneAt(22.5300, 113.9300);
        final AMapNavi navi = AMapNavi.getInstance(route);
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return navi.getNaviPath() != null;
            }
        });
        // The car route object is kept so that the walking route can be detected by identity.
        final Object byCar = navi.getNaviPath();
        List<NaviLatLng> line = navi.getNaviPath().getCoordList();
        Watch watch = LitePalHelper.getCurLoginWatch();
        LatLng child = MapUtils.earthToHuoXin(new LatLng(watch.getLat(), watch.getLon(), false));
        assertEquals(22.5300, line.get(0).getLatitude(), 0);
        // The route ends at the watch's stored position converted with earthToHuoXin, within 1e-9.
        assertEquals(child.latitude, line.get(line.size() - 1).getLatitude(), 1e-9);
        assertEquals(child.longitude, line.get(line.size() - 1).getLongitude(), 1e-9);

        route.findViewById(R.id.foot_navi_route).performClick();
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return navi.getNaviPath() != byCar;
            }
        });
        route.findViewById(R.id.navi_navi).performClick();
        Intent next = shadowOf(route).getNextStartedActivity();
        assertEquals(SimpleNaviActivity.class.getName(), next.getComponent().getClassName());
        SimpleNaviActivity guide = Robolectric.buildActivity(SimpleNaviActivity.class, next).setup().get();
        String said = ((TextView) guide.findViewById(R.id.tv_navi_text)).getText().toString();
        assertTrue(said, said.contains("开始导航"));
        // The TTS engine is read by reflection, and its init callback is fired by hand with
        // SUCCESS before the spoken text is checked.
        TextToSpeech tts = ReflectionHelpers.getField(TTSController.getInstance(guide), "tts");
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(shadowOf(tts).getLastSpokenText().contains(said));
    }

    /** The phone's network fix at lat, lon 2 s on (the screen takes one every 2 s); waits until the screen starts there. */
    private static void phoneMovesTo(final SimpleNaviRouteActivity route, final double lat, double lon) {
        // Per the javadoc above, the screen takes a fix every 2 s, so the looper is moved on 2 s
        // before the simulated fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        here.setTime(System.currentTimeMillis());
        // The fix carries the current wall and elapsed times.
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) route.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                NaviLatLng start = ReflectionHelpers.getField(route, "mNaviStart");
                // The start is matched by exact latitude, the value that was just sent.
                return start != null && start.getLatitude() == lat;
            }
        });
    }

    /** Taps the button and returns the new route once it is calculated. */
    private static AMapNaviPath recalculate(SimpleNaviRouteActivity route, int button) {
        final AMapNavi navi = AMapNavi.getInstance(route);
        final AMapNaviPath before = navi.getNaviPath();
        route.findViewById(button).performClick();
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                // A new route is recognised by identity; a button that kept the same path object
                // would leave this wait running.
                return navi.getNaviPath() != before;
            }
        });
        return navi.getNaviPath();
    }

    @Test
    public void laterFixesMoveTheStartAndKeepTheChosenRoute() {
        AppTestSupport.login(13800013006L, "CW2001A");
        AppTestSupport.locationOn();
        ActivityController<SimpleNaviRouteActivity> screen = Robolectric.buildActivity(SimpleNaviRouteActivity.class).setup();
        SimpleNaviRouteActivity route = screen.get();
        phoneMovesTo(route, 22.5300, 113.9300);
        AMapNaviPath onFoot = recalculate(route, R.id.foot_navi_route);
        phoneMovesTo(route, 22.5400, 113.9400);
        shadowOf(Looper.getMainLooper()).idle();
        // Moving the phone updates the start but does not recalculate the walking route already
        // chosen.
        assertSame(onFoot, AMapNavi.getInstance(route).getNaviPath());
        // The next car recalculation starts from the new fix.
        assertEquals(22.5400, recalculate(route, R.id.car_navi_route).getCoordList().get(0).getLatitude(), 0);

        // After a pause and resume, later fixes still move the start.
        screen.pause().resume();
        phoneMovesTo(route, 22.5500, 113.9500);
        assertEquals(22.5500, recalculate(route, R.id.car_navi_route).getCoordList().get(0).getLatitude(), 0);
    }

    @Test
    public void aDayOfPointsIsListedWithTheirAddressesByTime() throws InterruptedException {
        WatchService service = AppTestSupport.login(13800013007L, "CW2001A");
        service.pushLocation(2001, 113.9500, 22.5500, 1, "公园", 80);
        TrackListActivity screen = query(DateUtils.dateToStr(new Date()));
        final ListView list = (ListView) screen.findViewById(R.id.track_list);
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return list.getAdapter() != null;
            }
        });
        ListAdapter rows = list.getAdapter();
        long last = 0;
        for (int i = 0; i < rows.getCount(); i++) {
            long time = Long.parseLong(((Map<?, ?>) rows.getItem(i)).get("time").toString());
            assertTrue(time >= last);
            // Rows must be in non-decreasing time order.
            last = time;
        }
        LatLng park = MapUtils.earthToHuoXin(new LatLng(22.5500, 113.9500, false));
        // The last row, the newest point, shows the geocoder line for the park converted with
        // earthToHuoXin.
        assertEquals(StreetGeocoder.line(park.latitude, park.longitude), ((Map<?, ?>) rows.getItem(rows.getCount() - 1)).get("address"));
        // When the look-ups end, the hint reports the count as both the current item and the
        // total.
        assertEquals("正在解析第" + rows.getCount() + "条数据(共" + rows.getCount() + "条),请耐心等待", hint(screen));

        final ListAdapter shown = rows;
        int count = rows.getCount();
        screen.findViewById(R.id.query).performClick(); // again while the list is shown: it keeps its rows
        assertEquals(count, shown.getCount());
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The loop runs main-looper tasks one at a time, for up to 20 s, until the hint starts
        // with 查询到; when the looper is idle it sleeps so background threads can move on.
        for (long end = System.currentTimeMillis() + 20000; !hint(screen).startsWith("查询到") && System.currentTimeMillis() < end; ) {
            if (main.isIdle()) {
                Thread.sleep(20);
            } else {
                main.runOneTask(); // up to the answer read, its address look-ups still queued
            }
        }
        screen.findViewById(R.id.query).performClick(); // and again before they are answered
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return list.getAdapter() != shown;
            }
        });
        assertEquals(count, list.getAdapter().getCount());
        // The new adapter holds the same rows, compared by Map equality from the first one.
        assertEquals(shown.getItem(0), list.getAdapter().getItem(0));
        service.pushLocation(2001, 113.9437, 22.5408, 1, "广东省深圳市南山区科技园", 80); // back where it was seeded
    }

    @Test
    public void aRefusedQueryKeepsItsFailureText() {
        // The service is started without logging in, and the only watch saved locally has id 9999.
        WatchService.start();
        Watch unknown = new Watch();
        unknown.setWatchId(9999);
        unknown.save();
        final TrackListActivity screen = query("20240101");
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return hint(screen).startsWith("onSuccess");
            }
        });
        // The failure text stays in the hint rather than being replaced later.
        assertEquals("onSuccess 查询失败", hint(screen));

        Robolectric.buildActivity(TimeHelperActivity.class).setup(); // the history track, refused the same way
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                // String.valueOf turns a null toast text into "null", so the wait can run before
                // any toast has been shown.
                return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("数据获取失败");
            }
        });
    }

    /** A point the host finds no address for is listed as failed, and the list is still shown. */
    @Test
    @Config(shadows = NoAddressGeocoder.class)
    public void aPointWithoutAnAddressIsListedAsFailed() {
        AppTestSupport.login(13800013009L, "CW2001A").pushLocation(2001, 113.9437, 22.5408, 1, "广东省深圳市南山区科技园", 80);
        TrackListActivity screen = query(DateUtils.dateToStr(new Date()));
        final ListView list = (ListView) screen.findViewById(R.id.track_list);
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return list.getAdapter() != null;
            }
        });
        // With no address found, the row shows the location_failed string.
        assertEquals(screen.getString(R.string.location_failed), ((Map<?, ?>) list.getAdapter().getItem(0)).get("address"));
    }

    /** The host's Geocoder finds no address anywhere. */
    @Implements(Geocoder.class)
    public static class NoAddressGeocoder {
        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as present, so callers that check isPresent go on to
            // getFromLocation.
            return true;
        }

        @Implementation
        protected void getFromLocation(double lat, double lon, int max, Geocoder.GeocodeListener listener) {
            // Every request gets an empty list of addresses.
            listener.onGeocode(Collections.<Address>emptyList());
        }
    }

    private static TrackListActivity query(String day) {
        TrackListActivity screen = Robolectric.buildActivity(TrackListActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.day)).setText(day);
        screen.findViewById(R.id.query).performClick();
        return screen;
    }

    private static String hint(TrackListActivity screen) {
        return ((TextView) screen.findViewById(R.id.hint)).getText().toString();
    }
}
