/*
 * Drives the watch-info and number-changing screens under Robolectric against the WatchService
 * that AppTestSupport.login returns, then checks that each change reaches both the local LitePal
 * database and the service's state. Every test logs in the same phone to the same watch and
 * snapshots that watch first. restoreWatch then sends a type-13 message built from the snapshot
 * whenever the service's copy differs. Tests click real views and poll with
 * AppTestSupport.waitUntil until the screen finishes or the expected data appears, because the
 * results do not arrive within the click itself. The avatar tests walk the album, camera and crop
 * intents through ShadowActivity results.
 */
package com.telvetec.childwatch.activity.menu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.telvetec.childwatch.AppTestSupport;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.home.ModifyNumberActivity;
import com.telvetec.childwatch.eventbus.UpdateWatchAvatarEvent;
import com.telvetec.childwatch.eventbus.WatchEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Watch;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.server.WatchService;
import com.telvetec.childwatch.utils.AvatarUrlUtil;
import com.telvetec.childwatch.utils.PhotoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Baby info (WatchInfoSetActivity: type 13, the avatar upload and its type-27 reply) and the numbers (ModifyNumberActivity). */
@RunWith(RobolectricTestRunner.class)
public class BabyInfoAndNumbersTest {
    private static final String QR = "CW2003C";
    private static final long PHONE = 13800012001L;
    private WatchService service;
    private long watchId;
    /**
     * Service copy of the watch taken right after login; restoreWatch rebuilds every field from
     * it, and the first test compares the shown nickname against it.
     */
    private SmartWatch.Watch before;

    @Before
    public void logIn() {
        // Login yields the service whose state the assertions read; the watch id is then looked up
        // from QR.
        service = AppTestSupport.login(PHONE, QR);
        watchId = service.watchIdByQr(QR);
        before = service.state(watchId).getWatch();
    }

    /** The seeded watch is shared with other tests: put its info and number back (type 13). */
    @After
    public void restoreWatch() {
        // A protobuf equals compares every field, so a test that left the watch as it found it
        // sends nothing.
        if (service.state(watchId).getWatch().equals(before)) {
            return;
        }
        // Every field comes from the snapshot, so age, grade, avatar, gender, height and weight
        // are reset together with the name and number.
        MobileClient.send(ProtocolHelper.initUpWatchInfo(watchId, before.getNickName(), before.getNumber(), 1, 0, 0, 0,
                before.getAge(), before.getGrade(), before.getAvatar(), before.getGender(), before.getHeight(),
                before.getWeight()), RuntimeEnvironment.getApplication(), null);
        // Only the nickname and number in the local row are waited on; the other restored fields
        // are not checked before the next test.
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                Watch now = LitePalHelper.getCurLoginWatch();
                return now.getNickName().equals(before.getNickName()) && now.getNumber() == before.getNumber();
            }
        });
    }

    /**
     * String.valueOf lets numbers be typed as text, e.g. 131 becomes "131" and the long
     * 13800012901 becomes "13800012901".
     */
    private static void type(Activity screen, int id, Object text) {
        ((EditText) screen.findViewById(id)).setText(String.valueOf(text));
    }

    /**
     * A screen finishing is taken as the sign that its save went through; the database and service
     * are read only after it.
     */
    private static void waitFinishing(final Activity screen) {
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return screen.isFinishing();
            }
        });
    }

    @Test
    public void babyInfoIsSavedWithType13() {
        WatchInfoSetActivity screen = Robolectric.buildActivity(WatchInfoSetActivity.class).setup().get();
        // The screen fills the nickname from the logged-in watch, so before any typing it equals
        // the service snapshot.
        assertEquals(before.getNickName(), ((EditText) screen.findViewById(R.id.et_watch_nickname)).getText().toString());
        type(screen, R.id.et_watch_nickname, "小宝");
        type(screen, R.id.et_watch_age, 9);
        type(screen, R.id.et_watch_height, 131);
        type(screen, R.id.et_watch_weight, 29);
        // Picking the girl icon is what the gender value of 2 is checked against below.
        screen.findViewById(R.id.iv_watch_sex_girl).performClick();
        screen.findViewById(R.id.save).performClick();
        waitFinishing(screen);

        // Each field is asserted twice, in the local row and in the service state, so a value kept
        // on only one side fails.
        Watch saved = LitePalHelper.getCurLoginWatch();
        SmartWatch.Watch kept = service.state(watchId).getWatch();
        assertEquals("小宝", saved.getNickName());
        assertEquals("小宝", kept.getNickName());
        assertEquals(9, saved.getAge());
        assertEquals(9, kept.getAge());
        assertEquals(131, saved.getHeight());
        assertEquals(131, kept.getHeight());
        assertEquals(29, saved.getWeight());
        assertEquals(29, kept.getWeight());
        assertEquals(2, saved.getGender());
        assertEquals(2, kept.getGender());
    }

    @Test
    public void avatarFromTheAlbumIsCroppedUploadedAndShown() throws Exception {
        WatchInfoSetActivity screen = Robolectric.buildActivity(WatchInfoSetActivity.class).setup().get();
        final ImageView avatar = (ImageView) screen.findViewById(R.id.iv_watch_avatar);
        // Tapping the avatar opens a chooser dialog; its gallery entry starts an ACTION_PICK
        // activity for a result.
        avatar.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_selectfromgallery).performClick();
        ShadowActivity shadow = shadowOf(screen);
        Intent album = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Feeding the picked uri back makes the screen start a crop intent on that same uri.
        shadow.receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());
        // The drawable shown before the crop result is kept so the wait below can tell a newly
        // loaded image from it.
        final Drawable placeholder = avatar.getDrawable();
        // The 200 by 200 bitmap in the "data" extra is the cropped image; its width of 200 is how
        // the wait recognises it on screen.
        shadow.receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));

        // the type-27 reply names the upload: the screen then loads the avatar under that name
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                Drawable shown = avatar.getDrawable();
                // All three must hold: the avatar URL no longer ends in reqId=0, the view shows a
                // different BitmapDrawable, and that bitmap is 200 pixels wide.
                return !AvatarUrlUtil.getWatchAvatarUrl(watchId).endsWith("reqId=0")
                        && shown instanceof BitmapDrawable && shown != placeholder
                        && ((BitmapDrawable) shown).getBitmap().getWidth() == 200;
            }
        });
        // The bytes written to avatar.jpg in the cache are what was uploaded; they must match the
        // bytes served at the avatar URL exactly.
        byte[] uploaded = Files.readAllBytes(new File(screen.getCacheDir(), "avatar.jpg").toPath());
        InputStream kept = new URL(AvatarUrlUtil.getWatchAvatarUrl(watchId)).openStream();
        ByteArrayOutputStream downloaded = new ByteArrayOutputStream();
        // Reads one byte at a time until read returns -1 at the end of the stream.
        for (int b; (b = kept.read()) != -1; ) {
            downloaded.write(b);
        }
        kept.close();
        assertArrayEquals(uploaded, downloaded.toByteArray());
    }

    @Test
    public void cameraPhotoIsCroppedWhenTheScreenComesBackFromItsSavedState() {
        // The controller is kept, not just the activity, so its instance state can be saved.
        ActivityController<WatchInfoSetActivity> first = Robolectric.buildActivity(WatchInfoSetActivity.class).setup();
        first.get().findViewById(R.id.iv_watch_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_takephoto).performClick();
        // The camera intent's EXTRA_OUTPUT is where the photo would be written; the rebuilt screen
        // must crop this same uri.
        Uri photo = shadowOf(first.get()).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(photo);
        // the app's process ends while the camera is open; the screen is made again from its saved state
        Bundle saved = new Bundle();
        first.saveInstanceState(saved);
        // Clearing the static uri matches a fresh process, so the new screen can only get the
        // photo uri back from the saved Bundle.
        PhotoUtils.tempuri = null;
        WatchInfoSetActivity screen = Robolectric.buildActivity(WatchInfoSetActivity.class).setup(saved).get();
        // Called with null data because a camera result leaves the photo at the output uri rather
        // than in the intent.
        screen.onActivityResult(PhotoUtils.REQUEST_CAMERA, Activity.RESULT_OK, null);
        assertEquals(photo, shadowOf(screen).getNextStartedActivityForResult().intent.getData());
    }

    @Test
    public void screenWithoutAWatchTakesWatchEvents() {
        // With every Watch row deleted there is no current watch while the screen is set up and
        // the events arrive.
        DataSupport.deleteAll(Watch.class);
        Robolectric.buildActivity(WatchInfoSetActivity.class).setup();
        // EventBus posts a SubscriberExceptionEvent when a subscriber throws, so collecting all
        // events shows whether the screen's handlers failed on either post.
        AppTestSupport.Events events = new AppTestSupport.Events();
        EventBus.getDefault().register(events);
        EventBus.getDefault().post(new UpdateWatchAvatarEvent());
        EventBus.getDefault().post(new WatchEvent(false, false));
        EventBus.getDefault().unregister(events);
        for (Object event : events.all) {
            assertFalse(event instanceof SubscriberExceptionEvent);
        }
    }

    @Test
    public void watchNumberIsChangedWithType53AndAWrongLengthIsRefused() {
        WatchInfoSetActivity info = Robolectric.buildActivity(WatchInfoSetActivity.class).setup().get();
        // The number row starts ModifyNumberActivity; building it from that started intent gives
        // it the extras the info screen set.
        info.findViewById(R.id.tv_watch_number).performClick();
        ModifyNumberActivity screen = Robolectric.buildActivity(ModifyNumberActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        // Ten digits are refused with a toast and the screen stays open; the eleven-digit number
        // that follows is accepted.
        type(screen, R.id.et_number, "1391234567");
        screen.findViewById(R.id.iv_ok).performClick();
        assertEquals("请输入11位手机号码", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        type(screen, R.id.et_number, "13912345678");
        screen.findViewById(R.id.iv_ok).performClick();
        waitFinishing(screen);
        // The new number is kept as a long both locally and in the service.
        assertEquals(13912345678L, LitePalHelper.getCurLoginWatch().getNumber());
        assertEquals(13912345678L, service.state(watchId).getWatch().getNumber());
    }

    @Test
    public void phoneNumberIsChangedWithTheSmsCode() {
        // Opened directly as TYPE_PHONE, which changes the phone's own number rather than the
        // watch's.
        ModifyNumberActivity screen = Robolectric.buildActivity(ModifyNumberActivity.class, ModifyNumberActivity
                .openModifyNumberActivity(RuntimeEnvironment.getApplication(), ModifyNumberActivity.TYPE_PHONE)).setup().get();
        final long number = 13800012901L;
        type(screen, R.id.et_number, number);
        // Asking for a code makes the service record one for this number; the test waits for it
        // and types it back in.
        screen.findViewById(R.id.btn_get_yzm).performClick();
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return service.lastCode(number) != null;
            }
        });
        type(screen, R.id.et_yzm, service.lastCode(number));
        screen.findViewById(R.id.iv_ok).performClick();
        waitFinishing(screen);
        assertEquals(number, LitePalHelper.getMobileNumber());
        // The phone id the service holds for the new number must match the id kept locally.
        assertEquals(LitePalHelper.getMobileId(), service.phoneId(number));
    }
}
