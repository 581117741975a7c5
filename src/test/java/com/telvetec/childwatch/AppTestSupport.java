package com.telvetec.childwatch;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;

import com.telvetec.childwatch.eventbus.LoginEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.server.WatchService;
import com.telvetec.childwatch.utils.SMSUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import de.greenrobot.event.EventBus;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up for the job tests: the stand-in watch service, a phone registered and logged in with a bound watch,
 * waiting while the main looper runs, and a host Geocoder that knows an address for every point.
 */
public final class AppTestSupport {

    public interface Condition {
        /**
         * This may throw. waitUntil turns anything thrown into an AssertionError.
         */
        boolean holds() throws Exception;
    }

    private AppTestSupport() {
    }

    /**
     * Runs the main looper (and its clock) until the condition holds; fails after 20 s. EventBus hands events to the
     * main thread through one Handler that stays marked busy for good when a test ends before its message ran (the
     * looper's queue is cleared between tests): a message to it each round gets its queue going again.
     */
    public static void waitUntil(Condition condition) {
        // The deadline is wall-clock time, because idleFor moves only the looper's clock.
        long end = System.currentTimeMillis() + 20000;
        try {
            // EventBus's private field is read by reflection. If the field is renamed, every wait
            // fails with an AssertionError.
            Field poster = EventBus.class.getDeclaredField("mainThreadPoster");
            poster.setAccessible(true);
            while (!condition.holds()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not reached in 20 s");
                }
                ((Handler) poster.get(EventBus.getDefault())).sendEmptyMessage(0);
                // Each round moves the looper clock 50 ms, so delayed posts such as countdowns
                // run. Rounds take at least 20 ms of real time, so 20 s allows up to about 1000
                // rounds, or 50 s of looper time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                // The real sleep gives threads outside the main looper time to answer.
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            // The timeout is thrown as is. Other exceptions are wrapped with their cause.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts the service, registers the phone number with the code the service hands out, binds the watch by its QR
     * string and logs in with it, as the login and bind screens do.
     */
    public static WatchService login(final long number, final String qr) {
        // Registering sets the mobile id first. bind then logs in with the watch's QR string.
        final WatchService service = register(number);
        bind(qr);
        return service;
    }

    /**
     * Binds the logged-in phone to one more watch by its QR string; that watch becomes the current one. Waits for the
     * login reply itself: it replaces what the client stored before (fences, members...).
     */
    public static void bind(final String qr) {
        final WatchService service = WatchService.start();
        final LoginReply reply = new LoginReply();
        // The listener is registered before sending, so a fast reply cannot be missed.
        EventBus.getDefault().register(reply);
        MobileClient.send(ProtocolHelper.initRegOrLogin(true, 0, qr, 0, 0, 0), RuntimeEnvironment.getApplication(), null);
        waitUntil(new Condition() {
            public boolean holds() {
                // Both conditions must hold: the reply has been heard and the current watch is the
                // one with this QR string.
                return reply.event != null && LitePalHelper.getCurWatchId() == service.watchIdByQr(qr);
            }
        });
        // Unregistered here, so later logins in the same test do not land in this object.
        EventBus.getDefault().unregister(reply);
    }

    /** Hears the login reply (type 19), which the client posts after saving what it carries. */
    public static class LoginReply {
        /**
         * volatile because onEvent may run on another thread than the one polling in waitUntil.
         */
        volatile LoginEvent event;

        public void onEvent(LoginEvent event) {
            this.event = event;
        }
    }

    /** Starts the service and registers the phone number with the code the service hands out (no watch bound). */
    public static WatchService register(final long number) {
        final WatchService service = WatchService.start();
        Context context = RuntimeEnvironment.getApplication();
        // The code is requested first. The service keeps it, and lastCode reads it back for the
        // submit.
        MobileClient.send(ProtocolHelper.getVerificationCode(number), context, null);
        waitUntil(new Condition() {
            public boolean holds() {
                return service.lastCode(number) != null;
            }
        });
        MobileClient.send(ProtocolHelper.submitVerificationCode(number, service.lastCode(number)), context, null);
        waitUntil(new Condition() {
            public boolean holds() {
                // A nonzero mobile id marks the phone as registered.
                return LitePalHelper.getMobileId() != 0;
            }
        });
        return service;
    }

    /** Runs the main looper until the app starts an activity and returns that start's intent. */
    public static Intent startedScreen() {
        // The one-slot array lets the anonymous Condition hand the intent out.
        final Intent[] started = new Intent[1];
        waitUntil(new Condition() {
            public boolean holds() {
                // Each call removes the intent it returns from the started queue.
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** An SMS with this text arrives in the phone's inbox, and the SMS store tells its observers. */
    public static void smsArrives(String body) {
        RoboCursor inbox = new RoboCursor();
        // Only the body column is given. The SMS observer reads nothing else.
        inbox.setColumnNames(Collections.singletonList(Telephony.Sms.BODY));
        inbox.setResults(new Object[][]{{body}});
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The cursor must be set before notifyChange, because observers query the store when told
        // of the change.
        shadowOf(resolver).setCursor(SMSUtils.URL_SMS, inbox);
        resolver.notifyChange(SMSUtils.URL_SMS, null);
        // This runs the observer's main-thread work before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system hands the broadcast to each receiver the manifest declares for it (the test host registers none). */
    public static void broadcast(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // Manifest receivers are found by intent and made fresh by class name, so each needs a
        // public no-argument constructor.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (receivers.isEmpty()) {
            throw new AssertionError("no receiver declared for " + intent.getAction());
        }
        try {
            for (ResolveInfo receiver : receivers) {
                ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Runs whatever the receivers posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The phone's media player plays every sound it is given (millis long each) instead of refusing unknown ones;
     * gives the list of the sounds given, in turn.
     */
    public static List<DataSource> soundsPlay(final int millis) {
        final List<DataSource> played = new ArrayList<DataSource>();
        // Every source is recorded in the order given and reported as millis long with no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                played.add(source);
                return new ShadowMediaPlayer.MediaInfo(millis, 0);
            }
        });
        return played;
    }

    /** The system asks the user for the permission the screen requested, and the user allows it. */
    public static void allow(Activity screen, String permission) {
        Application app = RuntimeEnvironment.getApplication();
        // The permission dialog counts as a started activity. Reading it here takes it off the
        // queue, so startedScreen never sees it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // Only the first permission of the request is checked.
        assertEquals(permission, asked.requestedPermissions[0]);
        // The grant comes before the callback, so the screen's own permission check sees it
        // granted.
        shadowOf(app).grantPermissions(permission);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** Runs the main looper until the latest toast shows text. */
    public static void waitForToast(final String text) {
        waitUntil(new Condition() {
            public boolean holds() {
                // Comparing from the expected text also copes with a null latest toast.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Collects every event posted on the default bus. */
    public static class Events {
        public final List<Object> all = new ArrayList<Object>();

        /**
         * An Object parameter makes this subscriber receive every event type.
         */
        public void onEvent(Object event) {
            all.add(event);
        }
    }

    /** The phone's location service on, for the app: permission granted and the network and GPS providers enabled. */
    public static void locationOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are enabled, so whichever one the app asks for is on.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** The phone's network position becomes lat, lon (after locationOn). */
    public static void phoneAt(double lat, double lon) {
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    /** The host's Geocoder (use with @Config(shadows = ...)): every point lies on 测试路 at its own coordinates. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {

        public static String line(double lat, double lon) {
            // Locale.US keeps a dot as the decimal mark with five decimals: line(22.5, 113.9)
            // gives "测试路22.50000,113.90000".
            return String.format(Locale.US, "测试路%.5f,%.5f", lat, lon);
        }

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as present, so the app goes on to ask it.
            return true;
        }

        @Implementation
        protected void getFromLocation(double lat, double lon, int max, Geocoder.GeocodeListener listener) {
            Address address = new Address(Locale.CHINA);
            address.setLatitude(lat);
            address.setLongitude(lon);
            address.setAddressLine(0, line(lat, lon));
            listener.onGeocode(Collections.singletonList(address));
        }
    }
}
