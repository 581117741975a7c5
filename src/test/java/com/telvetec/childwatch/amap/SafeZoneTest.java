/*
 * Drives SetSafeZoneActivity against the WatchService returned by AppTestSupport.login and checks
 * the zones the service holds for watch 2003 after each save. Map taps are sent as touch events to
 * the map fragment's view. tapMap first converts the pixel to a LatLng through the map projection,
 * then waits until the address view shows StreetGeocoder's line for that point. saved() is the
 * point of agreement after OK is pressed: the service's zone count, the closed wait dialog and the
 * screen's list size must all match. Rows are read from the RecyclerView after a forced
 * 480-pixel-wide measure and layout, because the test does not otherwise lay the list out.
 */
package com.telvetec.childwatch.amap;

import android.graphics.Point;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocException;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.telvetec.childwatch.AppTestSupport;
import com.telvetec.childwatch.AppTestSupport.StreetGeocoder;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.amap.activity.safezone.SetSafeZoneActivity;
import com.telvetec.childwatch.litepal.model.Fence;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.server.WatchService;
import com.telvetec.childwatch.utils.MapUtils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** Safe zones (SetSafeZoneActivity) against the stand-in service: add, edit, delete, and the rules on names and count. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StreetGeocoder.class)
public class SafeZoneTest {
    /**
     * The id under which service.state(...) holds the zones this screen saves.
     */
    private static final long WATCH = 2003;
    private WatchService service;
    private SetSafeZoneActivity screen;

    @Before
    public void logIn() {
        service = AppTestSupport.login(13800013001L, "CW2003C");
        AppTestSupport.locationOn();
        // Empties the local Fence table, so each test starts with no zones on the phone; the
        // second test seeds its own.
        DataSupport.deleteAll(Fence.class);
    }

    private void open() {
        screen = Robolectric.buildActivity(SetSafeZoneActivity.class).setup().get();
    }

    private LatLng tapMap(int x, int y) {
        View map = screen.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // The projection is read before the touch, so the expected point comes from the same
        // camera as the tap.
        LatLng at = screen.mAMap.getProjection().fromScreenLocation(new Point(x, y));
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same pixel 50 ms apart make a tap.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        waitForAddress(at);
        return at;
    }

    private void waitForAddress(final LatLng at) {
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return text(screen.findViewById(R.id.address_view)).equals(StreetGeocoder.line(at.latitude, at.longitude));
            }
        });
    }

    /** Waits until the service holds that many zones and the screen, its wait dialog closed, lists them again. */
    private void saved(final int zones) {
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                // The service count alone can match before the screen has reloaded its list, so
                // all three conditions are checked together.
                return service.state(WATCH).getFencesCount() == zones && !ShadowDialog.getLatestDialog().isShowing()
                        && screen.getSafeZoneList().size() == zones;
            }
        });
    }

    private View row(int i) {
        // Children are in visible order, so row(i) is zone i only while the list is not scrolled.
        return list(800).getChildAt(i);
    }

    /** The zone list laid out that many pixels high. */
    private RecyclerView list(int height) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.safezone_recycle_view);
        // forceLayout makes the layout run again even when the size is unchanged, so rows reflect
        // the current data.
        list.forceLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, height);
        return list;
    }

    private void name(String name) {
        // The edit field appears only after edit_view is tapped, so the tap is made only when the
        // field is hidden.
        if (screen.findViewById(R.id.lable_edit).getVisibility() != View.VISIBLE) {
            screen.findViewById(R.id.edit_view).performClick();
        }
        ((EditText) screen.findViewById(R.id.lable_edit)).setText(name);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void zoneIsAddedAtThePhoneOrATapThenEditedAndDeleted() {
        open();
        AppTestSupport.phoneAt(31.2304, 121.4737);
        // The address for the phone's position must arrive before the map tap, or the later wait
        // could match a stale address.
        waitForAddress(new LatLng(31.2304, 121.4737));
        LatLng tapped = tapMap(40, 40);
        screen.findViewById(R.id.lable_2).performClick();
        screen.mSeekBar.setProgress(8);
        // The asserts here and below fit radius = 300 + 50 × progress: progress 8 gives 700, 10
        // gives 800 and 4 gives 500.
        assertEquals(700, screen.mCircle.getRadius(), 0);
        screen.findViewById(R.id.iv_ok).performClick();
        saved(1);
        SmartWatch.Fence sent = service.state(WATCH).getFences(0);
        assertEquals("学校", sent.getName());
        assertEquals(700, sent.getRadius());
        // The service holds earth coordinates; converting them back with earthToHuoXin must land
        // within 1e-5 of the tapped point.
        LatLng shown = MapUtils.earthToHuoXin(new LatLng(sent.getLat(), sent.getLon(), false));
        assertEquals(tapped.latitude, shown.latitude, 1e-5);
        assertEquals(tapped.longitude, shown.longitude, 1e-5);
        Fence listed = screen.getSafeZoneList().get(0);
        assertEquals("学校", text(row(0).findViewById(R.id.safezone_name)));
        assertEquals(StreetGeocoder.line(listed.getLat(), listed.getLon()), text(row(0).findViewById(R.id.safezone_address)));

        row(0).findViewById(R.id.safezone_edit).performClick();
        // Opening the zone for editing sets the bar back to 8, the position for 700.
        assertEquals(8, screen.mSeekBar.getProgress());
        name("少年宫");
        screen.mSeekBar.setProgress(10);
        screen.findViewById(R.id.iv_ok).performClick();
        saved(1);
        assertEquals("少年宫", service.state(WATCH).getFences(0).getName());
        assertEquals(800, service.state(WATCH).getFences(0).getRadius());

        row(0).findViewById(R.id.safezone_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        saved(0);
        // With no zones left, the list is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.safezone_recycle_view).getVisibility());
    }

    @Test
    public void namesMustBeNewCancelledEditDoesNotReplaceANewZoneTakesTheBarsRadiusAndFiveIsTheMost() {
        String[] names = {"家", "学校", "公园", "外婆家"};
        for (int i = 0; i < names.length; i++) {
            Fence fence = new Fence();
            fence.setName(names[i]);
            fence.setLat(31.23 + i * 0.01);
            fence.setLon(121.47);
            // The first zone's radius of 400 would put the bar at 2, which the add below must not
            // inherit.
            fence.setRadius(i == 0 ? 400 : 500);
            fence.save();
        }
        open();
        row(0).findViewById(R.id.safezone_edit).performClick();
        // Editing then cancelling must not turn the next add into a replacement of zone 0.
        screen.findViewById(R.id.iv_cancel).performClick();
        screen.findViewById(R.id.add_safezone).performClick();
        // The new zone starts at progress 4 (radius 500), not at the cancelled edit's 2.
        assertEquals(4, screen.mSeekBar.getProgress());
        LatLng shown = screen.mAMap.getCameraPosition().target;
        AMapLocation failed = ReflectionHelpers.callConstructor(AMapLocation.class, ClassParameter.from(String.class, "lbs"),
                ClassParameter.from(AMapLocException.class, new AMapLocException(AMapLocException.ERROR_CODE_FAILURE_LOCATION, "定位失败")));
        // A failed fix is built by reflection and handed to the screen's private listener, which
        // must leave the camera where it was.
        ReflectionHelpers.<AMapLocationListener>getField(screen, "mLocationListener").onLocationChanged(failed);
        assertEquals(shown.latitude, screen.mAMap.getCameraPosition().target.latitude, 0); // a failed fix moves nothing
        tapMap(40, 40);
        screen.findViewById(R.id.iv_ok).performClick();
        // A zone with no name is refused; the next refusal is for 公园, a name already in use.
        assertEquals(screen.getString(R.string.error_label_empty), ShadowToast.getTextOfLatestToast());
        name("公园");
        screen.findViewById(R.id.iv_ok).performClick();
        assertEquals(screen.getString(R.string.error_zone_name), ShadowToast.getTextOfLatestToast());
        name("少年宫");
        screen.findViewById(R.id.iv_ok).performClick();
        saved(5);
        List<SmartWatch.Fence> sent = service.state(WATCH).getFencesList();
        assertEquals("家", sent.get(0).getName());
        // The new zone is sent last, at index 4, after the four seeded ones, with the bar's 500.
        assertEquals("少年宫", sent.get(4).getName());
        assertEquals(500, sent.get(4).getRadius());
        screen.findViewById(R.id.add_safezone).performClick();
        assertEquals(screen.getString(R.string.error_safe_zone_too_more), ShadowToast.getTextOfLatestToast());
        // A sixth add is refused with a toast, and the screen does not enter add mode.
        assertNotEquals(SetSafeZoneActivity.ADD_SAFEZONE_OPERA, screen.mode);

        // The list is sized to show two rows, so scrolling through five forces rows to be
        // recycled.
        final int high = row(0).getHeight() * 2; // two rows in view, as on the screen: rows scrolled in reuse others
        list(high).scrollBy(0, 10000);
        list(high).scrollBy(0, -10000);
        list(high).getChildAt(1).performClick();
        // Scrolling to the end after the click recycles rows once more before the addresses are
        // checked.
        list(high).scrollBy(0, 10000);
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                RecyclerView list = list(high);
                for (int i = 0; i < list.getChildCount(); i++) {
                    // getChildAdapterPosition maps each visible view back to its own zone, so an
                    // address left over from another zone in a recycled view fails the check.
                    Fence fence = screen.getSafeZoneList().get(list.getChildAdapterPosition(list.getChildAt(i)));
                    if (!text(list.getChildAt(i).findViewById(R.id.safezone_address)).equals(StreetGeocoder.line(fence.getLat(), fence.getLon()))) {
                        return false;
                    }
                }
                return true;
            }
        });
    }
}
