/*
 * Robolectric tests for the side menu in HomeActivity's drawer. Each test logs in, and may bind
 * more watches, through AppTestSupport before building the screen; home() then opens the drawer by
 * tapping its bar. The tests check the list of bound watches and its current mark, and the avatar
 * strip's side slots. They also check unbinding, the QR code online and offline, closing the
 * watch, and which screen each remaining item starts. Server-side effects are read from
 * WatchService's state, and closeHome relies on every test setting screen.
 */
package com.telvetec.childwatch.activity.home;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.telvetec.childwatch.AppTestSupport;
import com.telvetec.childwatch.AppTestSupport.StreetGeocoder;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.BindActivity;
import com.telvetec.childwatch.activity.HomeActivity;
import com.telvetec.childwatch.activity.home.daohang.SimpleNaviRouteActivity;
import com.telvetec.childwatch.activity.menu.AlarmSetActivity;
import com.telvetec.childwatch.activity.menu.ContactActivity;
import com.telvetec.childwatch.activity.menu.PowerSwitchActivity;
import com.telvetec.childwatch.activity.menu.QrCodeDialogActivity;
import com.telvetec.childwatch.activity.menu.StealthClassActivity;
import com.telvetec.childwatch.activity.menu.WatchInfoSetActivity;
import com.telvetec.childwatch.amap.activity.timehelper.TimeHelperActivity;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Watch;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.server.WatchService;
import com.telvetec.childwatch.view.MyHoriScrollView;

import java.util.List;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The side menu in the home screen's drawer: the bound watches and the watch's items. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StreetGeocoder.class)
public class SideMenuTest {
    /**
     * Its shadow reports the activities the app has started and lets a test remove the active
     * network.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by home() or directly in the avatar strip test, so closeHome always has something to
     * destroy.
     */
    private ActivityController<HomeActivity> screen;

    @After
    public void closeHome() {
        screen.pause().stop().destroy();
    }

    /** The home screen with its side menu opened by a tap on the drawer bar (the baby's avatar and name). */
    private HomeActivity home() {
        // setup() takes the activity through create, start and resume before the drawer bar is
        // tapped.
        screen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = screen.get();
        home.findViewById(R.id.drawer_bar).performClick();
        final DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                // Polling here also drives the drawer's slide, so the loop ends only once the
                // drawer reports itself open on the start side.
                drawer.computeScroll(); // what drawing each frame does while the drawer slides in
                return drawer.isDrawerOpen(GravityCompat.START);
            }
        });
        return home;
    }

    /** The watch ids in the menu's list, the marked (current) one first with a star. */
    private static String watches(AdapterView<?> list) {
        // Builds one string from all rows. With 2003 marked and 2002 not, it gives "2003* 2002".
        // If no row is marked, the result starts with a space. If several rows are marked, the
        // last one wins.
        String marked = "", others = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each row's avatar carries its Watch as a tag, and the watch id is read from that
            // tag.
            long id = ((Watch) row.findViewById(R.id.more_account_headicon).getTag()).getWatchId();
            if (row.findViewById(R.id.more_account_selected).getVisibility() == View.VISIBLE) marked = id + "*";
            else others += " " + id;
        }
        return marked + others;
    }

    private static boolean bound(WatchService service, long watchId, long phone) {
        // The phone counts as bound when its id is among the watch's family members in the
        // service's state.
        for (SmartWatch.FamilyMember member : service.state(watchId).getFamilyMembersList()) {
            if (member.getId() == phone) return true;
        }
        return false;
    }

    private static void waitForCurrentWatch(final long id) {
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                // Polls the stored current watch id, which changes only after the new login has
                // been handled.
                return LitePalHelper.getCurWatchId() == id;
            }
        });
    }

    /** Taps the menu item and confirms the dialog it shows. */
    private static void confirm(HomeActivity home, int item) {
        // The item's tap is expected to show a confirm dialog. Its positive button is then pressed
        // through the latest dialog.
        home.findViewById(item).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
    }

    @Test
    public void listsTheBoundWatchesWithTheCurrentMarkedAndSwitchesByLoggingIn() {
        // The phone logs in to CW2002B and then binds CW2003C. The assertion below shows that the
        // watch bound last is the current one.
        AppTestSupport.login(13800010201L, "CW2002B");
        AppTestSupport.bind("CW2003C");
        HomeActivity home = home();
        final AdapterView<?> list = (AdapterView<?>) home.findViewById(R.id.account_list);
        assertEquals("2003* 2002", watches(list));

        // Row 0 holds watch 2002, as the following waits show. Tapping it logs in to that watch.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitForCurrentWatch(2002);
        // The stored current id changes before the list redraws, so the test also waits for the
        // star to move.
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return watches(list).equals("2002* 2003");
            }
        });
    }

    @Test
    public void theAvatarStripShowsItsSideSlotsAgainOnceMoreWatchesAreBound() {
        AppTestSupport.login(13800010206L, "CW2001A");
        AppTestSupport.bind("CW2002B");
        AppTestSupport.bind("CW2003C");
        screen = Robolectric.buildActivity(HomeActivity.class).setup();
        // A standalone strip with three image slots; children 0 and 2 are the side slots checked
        // below.
        MyHoriScrollView strip = new MyHoriScrollView(screen.get());
        for (int i = 0; i < 3; i++) strip.addView(new ImageView(screen.get()));
        List<Watch> watches = LitePalHelper.findWatchs();
        String[] sides = {"4 4", "4 0", "0 0"}; // left and right slot: INVISIBLE (4) or VISIBLE (0)
        // For n = 1 both side slots are hidden. For n = 2 only the right one shows, and for n = 3
        // both show. In each step the first watch is the current one.
        for (int n = 1; n <= 3; n++) {
            strip.setWatches(watches.subList(0, n));
            strip.setChild(n);
            strip.refresh(watches.get(0).getWatchId());
            assertEquals(n + " watches", sides[n - 1],
                    strip.getChildAt(0).getVisibility() + " " + strip.getChildAt(2).getVisibility());
        }
    }

    @Test
    public void unbindingLogsInToTheNextWatchThenOpensBindWhenNoneIsLeft() {
        final WatchService service = AppTestSupport.login(13800010202L, "CW2002B");
        AppTestSupport.bind("CW2003C");
        // The server's own id for this phone, used to check family membership after each unbind.
        long phone = service.phoneId(13800010202L);
        HomeActivity home = home();

        // Unbinding the current watch 2003 logs in to the remaining watch, 2002. The phone is also
        // removed from 2003's family on the server.
        confirm(home, R.id.tv_unbind);
        waitForCurrentWatch(2002);
        assertEquals(1, LitePalHelper.findWatchs().size());
        assertFalse(bound(service, 2003, phone));

        // With no watch left, BindActivity is started, the home screen finishes, and the current
        // watch id goes to 0.
        confirm(home, R.id.tv_unbind);
        assertEquals(BindActivity.class.getName(), AppTestSupport.startedScreen().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertEquals(0, LitePalHelper.getCurWatchId());
        assertFalse(bound(service, 2002, phone));
    }

    /** The QR code the screen shows, read back. */
    private static String shownCode(Intent started) throws Exception {
        assertEquals(QrCodeDialogActivity.class.getName(), started.getComponent().getClassName());
        // The dialog screen is built from the very intent the home screen started, so it shows
        // what that intent asked for.
        QrCodeDialogActivity dialog = Robolectric.buildActivity(QrCodeDialogActivity.class, started).setup().get();
        Bitmap image = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        int w = image.getWidth(), h = image.getHeight();
        int[] pixels = new int[w * h];
        // Copies the bitmap row by row into one packed pixel array of w times h entries, the form
        // RGBLuminanceSource reads.
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        // Tapping the code's area closes the dialog screen.
        dialog.findViewById(R.id.ll_qrcode).performClick();
        assertTrue(dialog.isFinishing());
        // ZXing reads the code back from the pixels, so the test compares the encoded text and not
        // the image.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    @Test
    public void theQrCodeIsAskedForAndShownAndOfflineTheSavedOneIsShown() throws Exception {
        AppTestSupport.login(13800010203L, "CW2001A");
        HomeActivity home = home();
        home.findViewById(R.id.tv_qr_code).performClick();
        assertEquals("CW2001A", shownCode(AppTestSupport.startedScreen()));

        // With no active network, the second tap has to show the code saved from the first one.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home.findViewById(R.id.tv_qr_code).performClick();
        assertEquals("CW2001A", shownCode(shadowOf(app).getNextStartedActivity()));
    }

    @Test
    public void closingTheWatchSendsTheCommandAndAnOfflineWatchIsRefused() {
        final WatchService service = AppTestSupport.login(13800010204L, "CW2003C");
        // The watch's state from before the close is kept so that the finally block can push its
        // position and battery back to the service even if an assertion fails.
        SmartWatch.Watch before = service.state(2003).getWatch();
        HomeActivity home = home();
        try {
            confirm(home, R.id.miv_close_watch);
            // The toast confirms the close command was sent. The server then shows the watch's
            // status as 0.
            assertEquals(home.getString(R.string.watchset_closewatch_hassend), ShadowToast.getTextOfLatestToast());
            AppTestSupport.waitUntil(new AppTestSupport.Condition() {
                public boolean holds() {
                    return service.state(2003).getWatch().getStatus() == 0;
                }
            });
            // A login request for watch 2003 is sent through MobileClient. The test then waits
            // until the app stores the current watch as offline.
            MobileClient.send(ProtocolHelper.initRegOrLogin(false, 2003, null, 0, 0, 0), app, null);
            AppTestSupport.waitUntil(new AppTestSupport.Condition() {
                public boolean holds() {
                    return !LitePalHelper.getCurWatchOnlineState();
                }
            });
            // The latest dialog is noted before the second tap. An offline watch gets a toast, and
            // no new confirm dialog appears.
            Dialog shown = ShadowDialog.getLatestDialog();
            home.findViewById(R.id.miv_close_watch).performClick();
            assertEquals(home.getString(R.string.watch_is_offline), ShadowToast.getTextOfLatestToast());
            assertEquals(shown, ShadowDialog.getLatestDialog());
        } finally {
            service.pushLocation(2003, before.getLon(), before.getLat(), before.getLocationType(), before.getLocation(), before.getBattery());
        }
    }

    @Test
    public void theOtherItemsOpenTheirScreens() {
        AppTestSupport.login(13800010205L, "CW2001A");
        HomeActivity home = home();
        // Parallel arrays: tapping items[i] must start screens[i].
        int[] items = {R.id.add_account, R.id.miv_baby_info, R.id.miv_contact, R.id.miv_class, R.id.miv_power,
                R.id.miv_alarm, R.id.miv_his_trace, R.id.miv_route_navi};
        Class<?>[] screens = {BindActivity.class, WatchInfoSetActivity.class, ContactActivity.class,
                StealthClassActivity.class, PowerSwitchActivity.class, AlarmSetActivity.class, TimeHelperActivity.class,
                SimpleNaviRouteActivity.class};
        for (int i = 0; i < items.length; i++) {
            home.findViewById(items[i]).performClick();
            // Each call takes the next started intent off the queue, so every check sees only the
            // intent from its own tap.
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
