/*
 * Drives the me tab of HomeActivity after AppTestSupport logs a phone in to watch 2001. It checks
 * that the tab shows the phone's nickname, number and admin mark even when rename and login events
 * came before its content existed, that an album photo goes through pick and crop into the avatar,
 * and that the update check and each item open the expected screen. openHome sets screen and home,
 * showMeTab switches to the tab and waits for its views, and closeHome tears down after every
 * test.
 */
package com.telvetec.childwatch.view.tab;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvetec.childwatch.AppTestSupport;
import com.telvetec.childwatch.AppTestSupport.StreetGeocoder;
import com.telvetec.childwatch.BuildConfig;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.HomeActivity;
import com.telvetec.childwatch.activity.SoundVibrationActivity;
import com.telvetec.childwatch.activity.WhoIamActivity;
import com.telvetec.childwatch.activity.home.ModifyNumberActivity;
import com.telvetec.childwatch.activity.menu.AboutusActivity;
import com.telvetec.childwatch.activity.menu.feedback.FeedbackActivity;
import com.telvetec.childwatch.activity.menu.offlinemap.OfflineMapActivity;
import com.telvetec.childwatch.eventbus.LoginEvent;
import com.telvetec.childwatch.eventbus.MobileEvent;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.server.WatchService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "me" tab: the phone's own data, its avatar, the update check and the items. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StreetGeocoder.class)
public class MeTabTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<HomeActivity> screen;
    private HomeActivity home;

    /** Hears each event after the tabs did (registered after them) and what their handlers threw. */
    public static class AfterTheTabs {
        /**
         * Volatile, since the handler's writes are read by waitUntil's checks; |= keeps each flag
         * true once any event of its type has arrived.
         */
        volatile boolean renamed, loggedIn;
        /**
         * Holds only what TabMeFragment's handlers threw; empty means the tab coped with the
         * events.
         */
        final List<Throwable> meTabFailures = new ArrayList<Throwable>();

        /**
         * Subscribed for Object, so every event posted on the bus reaches it, delivered on the
         * main thread.
         */
        public void onEventMainThread(Object event) {
            renamed |= event instanceof MobileEvent;
            loggedIn |= event instanceof LoginEvent;
        }

        /**
         * EventBus posts a SubscriberExceptionEvent when a subscriber's handler throws; only those
         * caused by TabMeFragment are kept.
         */
        public void onEvent(SubscriberExceptionEvent event) {
            if (event.causingSubscriber instanceof TabMeFragment) meTabFailures.add(event.throwable);
        }
    }

    @After
    public void closeHome() {
        screen.pause().stop().destroy();
    }

    private void openHome(long number) {
        AppTestSupport.login(number, "CW2001A");
        screen = Robolectric.buildActivity(HomeActivity.class).setup();
        home = screen.get();
    }

    private void showMeTab() {
        // Switches to the settings tab and waits until the nickname view exists, since the tab's
        // content is made after the switch.
        home.mTabSetting.performClick();
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return home.findViewById(R.id.tv_thisappnickname) != null;
            }
        });
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheNicknameAdminMarkAndNumberAlsoAfterEventsBeforeTheTabWasShown() {
        long number = 13800010401L;
        openHome(number);
        home.mTabMsg.performClick(); // the pages of all tabs are made now, the "me" tab's content not yet
        final AfterTheTabs heard = new AfterTheTabs();
        EventBus.getDefault().register(heard);
        try {
            // Renames the phone and logs in again while the me tab has no content; both events
            // must reach the listener, and the me tab must not have thrown on either.
            MobileClient.send(ProtocolHelper.initUpMobileInfo("妈妈", -1L, null), app, null);
            MobileClient.send(ProtocolHelper.initRegOrLogin(false, 2001, null, 0, 0, 0), app, null);
            AppTestSupport.waitUntil(new AppTestSupport.Condition() {
                public boolean holds() {
                    return heard.renamed && heard.loggedIn;
                }
            });
            assertEquals(new ArrayList<Throwable>(), heard.meTabFailures);
        } finally {
            EventBus.getDefault().unregister(heard);
        }

        // The tab is shown only now, and its views must reflect the earlier events.
        showMeTab();
        assertEquals("妈妈", text(R.id.tv_thisappnickname));
        assertEquals(String.valueOf(number), text(R.id.tv_appnumber));
        // The admin mark follows the service's family list for this phone.
        assertEquals(admin(number) ? View.VISIBLE : View.GONE, home.findViewById(R.id.iv_isadmin).getVisibility());
    }

    /** Whether the service made this phone the watch's admin (the first phone to bind it is). */
    private static boolean admin(long number) {
        // The lookup matches the family member whose id is the service's id for this phone; a
        // phone not in the list counts as not admin.
        WatchService service = WatchService.start();
        for (SmartWatch.FamilyMember member : service.state(2001).getFamilyMembersList()) {
            if (member.getId() == service.phoneId(number)) return member.getIsAdmin();
        }
        return false;
    }

    @Test
    public void aNewAvatarFromTheAlbumIsCroppedUploadedAndShown() {
        openHome(13800010402L);
        showMeTab();
        final ImageView avatar = (ImageView) home.findViewById(R.id.iv_parenthead);
        avatar.performClick();
        // The avatar menu's gallery item starts ACTION_PICK for a result, which the shadow answers
        // with a content URI.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_selectfromgallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));

        // The picked URI must then go to a crop activity, whose result carries the cropped 200×200
        // bitmap in the data extra.
        ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(photo, crop.intent.getData());
        Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // Filled with plain blue so the shown avatar can be recognised by its centre pixel.
        cropped.eraseColor(Color.BLUE);
        shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                Drawable shown = avatar.getDrawable();
                // The shown bitmap must be 200 wide with a mostly blue centre at (100, 100); the
                // thresholds allow small colour changes along the way.
                if (!(shown instanceof BitmapDrawable) || ((BitmapDrawable) shown).getBitmap().getWidth() != 200) return false;
                int middle = ((BitmapDrawable) shown).getBitmap().getPixel(100, 100);
                return Color.blue(middle) > 200 && Color.red(middle) < 60 && Color.green(middle) < 60;
            }
        });
    }

    @Test
    public void theUpdateCheckAnswersFromTheServiceAndTheItemsOpenTheirScreens() {
        openHome(13800010403L);
        showMeTab();
        home.findViewById(R.id.tv_update).performClick();
        // Before anything is published, the check answers with the latest-version text.
        AppTestSupport.waitForToast(home.getString(R.string.check_update_latest));
        WatchService service = WatchService.start();
        // One version code above this build, so the next check finds an update named 2.0 with its
        // notes.
        service.publishVersion(BuildConfig.VERSION_CODE + 1, "2.0", "新增故事");
        try {
            home.findViewById(R.id.tv_update).performClick();
            final String found = home.getString(R.string.check_update_found, "2.0", "新增故事");
            AppTestSupport.waitUntil(new AppTestSupport.Condition() {
                public boolean holds() {
                    Dialog shown = ShadowDialog.getLatestDialog();
                    return shown != null && shown.isShowing()
                            && found.equals(((TextView) shown.findViewById(R.id.dialog_message)).getText().toString());
                }
            });
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
            // The positive button opens the market page for this app's package.
            assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        } finally {
            // Puts the published version back to this build's code and name even if a check
            // failed.
            service.publishVersion(BuildConfig.VERSION_CODE, BuildConfig.VERSION_NAME, "当前已是最新版本");
        }

        // Parallel arrays: the item at each index must open the activity at the same index, so
        // both keep the same order and length.
        int[] items = {R.id.tv_thisappnickname, R.id.tv_appnumber, R.id.tv_alert_voice, R.id.tv_offline_map,
                R.id.tv_feedback, R.id.tv_about};
        Class<?>[] screens = {WhoIamActivity.class, ModifyNumberActivity.class, SoundVibrationActivity.class,
                OfflineMapActivity.class, FeedbackActivity.class, AboutusActivity.class};
        for (int i = 0; i < items.length; i++) {
            home.findViewById(items[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
