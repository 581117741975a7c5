/*
 * Drives the login, who-am-I and bind screens under Robolectric against the in-process
 * WatchService, the way a user would. Screens are built through open, which checks that the intent
 * names the expected class and keeps each controller so closeScreens can tear it down after the
 * test. The SMS inbox, permission prompts and camera frames are simulated through AppTestSupport
 * and Robolectric shadows. Each test uses a different phone number. Waits on service replies go
 * through AppTestSupport.waitUntil, which runs the main looper until the reply has been handled.
 */
package com.telvetec.childwatch.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telvetec.childwatch.AppTestSupport;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Watch;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.server.WatchService;
import com.telvetec.childwatch.ui3.BindCompleteActivity;
import com.telvetec.childwatch.zxing.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new user's jobs from the launcher: log in with an SMS code, "who am I", bind a watch. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * The Robolectric application, whose shadow tells which activity the screens started last.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @After
    public void closeScreens() {
        // Each screen is paused, stopped and destroyed, so for example CaptureActivity's onPause
        // releases its camera before the next test.
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // A screen opened from an intent for another class fails here instead of running the wrong
        // activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start, postCreate and resume, so the returned screen is already
        // showing.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** The user taps the view a moment after the last tap (xUtils drops a click within 300 ms of the one before). */
    private static void tap(View view) throws InterruptedException {
        Thread.sleep(400);
        view.performClick();
    }

    private static void clickText(Activity screen, int textId) {
        ArrayList<View> found = new ArrayList<View>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case. get(0)
        // throws when none matches, so a missing label fails the test.
        screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** The code the service made for the number, once it has made one. */
    private static String codeFor(final WatchService service, final long number) {
        // The code request reaches the service asynchronously, so the code is read only once the
        // service has made one.
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return service.lastCode(number) != null;
            }
        });
        return service.lastCode(number);
    }

    @Test
    public void newUserLogsInWithTheSmsCode() throws Exception {
        final long number = 13800009001L;
        WatchService service = WatchService.start();
        SplashActivity splash = open(SplashActivity.class, new Intent(app, SplashActivity.class));
        // The guide button starts LoginActivity, which is read back as the next started intent.
        splash.findViewById(R.id.btn_guide_enter).performClick();
        LoginActivity login = open(LoginActivity.class, shadowOf(app).getNextStartedActivity());
        EditText phone = (EditText) login.findViewById(R.id.et_phone_number);
        Button getCode = (Button) login.findViewById(R.id.btn_get_yzm);

        // Ten digits keep the get-code button disabled. Appending "1" gives 13800009001, the
        // eleven-digit number, and enables it.
        phone.setText("1380000900");
        assertFalse(getCode.isEnabled());
        phone.append("1");
        assertTrue(getCode.isEnabled());
        tap(getCode);
        // The tap first asks for READ_PHONE_STATE. allow checks that request, grants it and calls
        // onRequestPermissionsResult as the system would.
        AppTestSupport.allow(login, Manifest.permission.READ_PHONE_STATE);
        shadowOf(Looper.getMainLooper()).idle();
        // The countdown starts at 60 s and locks both the button and the number field.
        assertEquals(login.getString(R.string.wait_verificationcode, 60), getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        assertFalse(phone.isEnabled());
        String code = codeFor(service, number);

        // The SMS observer reads the inbox text and copies the code from it into the code field.
        AppTestSupport.smsArrives("【儿童手表】您的验证码是" + code + "，5分钟内有效。");
        assertEquals(code, ((EditText) login.findViewById(R.id.et_yzm)).getText().toString());
        // After 59 s of looper time the countdown still holds the field. After 5 s more (64 in
        // all), 60 s have passed and both controls return with the original label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(phone.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(getCode.isEnabled());
        assertTrue(phone.isEnabled());
        assertEquals(login.getString(R.string.get_yzm), getCode.getText().toString());

        tap(login.findViewById(R.id.btn_login));
        // A number with no nickname yet goes on to the who-am-I screen, and the login screen
        // closes.
        assertEquals(WhoIamActivity.class.getName(), AppTestSupport.startedScreen().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals(service.phoneId(number), LitePalHelper.getMobileId());
        assertEquals(number, LitePalHelper.getMobileNumber());
    }

    @Test
    public void loginRefusalsShowTheServiceMessageAndStay() throws Exception {
        final long number = 13800009002L;
        // Registered and given the nickname 妈妈, so the refusals below are not due to a missing
        // nickname.
        WatchService service = AppTestSupport.register(number);
        MobileClient.send(ProtocolHelper.initUpMobileInfo("妈妈", -1L, null), app, null);
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return LitePalHelper.getMobileNickName().equals("妈妈");
            }
        });
        // a watch kept on the phone that the service no longer binds to it
        LitePalHelper.saveCurrentWatch(SmartWatch.Watch.newBuilder().setId(2002).setNumber(13900000002L).build());
        // Granted ahead, so tapping get-code raises no permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = open(LoginActivity.class, LoginActivity.openNewLoginActivity(app));
        EditText codeField = (EditText) login.findViewById(R.id.et_yzm);

        tap(login.findViewById(R.id.btn_login));
        // With both fields empty the login is refused on the phone, before anything is sent.
        assertEquals(login.getString(R.string.phonenumber_and_verification_cannot_null), ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.et_phone_number)).setText(String.valueOf(number));
        tap(login.findViewById(R.id.btn_get_yzm));
        String code = codeFor(service, number);
        // A wrong code guaranteed to differ from the real one: if the service made "0000", "1111"
        // is sent instead.
        codeField.setText(code.equals("0000") ? "1111" : "0000");
        tap(login.findViewById(R.id.btn_login));
        AppTestSupport.waitForToast("验证码错误");
        codeField.setText(code);
        tap(login.findViewById(R.id.btn_login));
        // The right code still fails, because the service does not bind the kept watch to this
        // phone.
        AppTestSupport.waitForToast("手表未绑定该手机");
        // the watch kept only in the phone's list, with no current watch: the login is tried with it
        LitePalHelper.save(SmartWatch.Watch.newBuilder().setId(2002).setNumber(13900000002L).build());
        DataSupport.deleteAll(Watch.class, "id=?", "1");
        // Cleared so the next waitForToast passes only on a new toast, not on the identical
        // earlier one.
        ShadowToast.reset();
        // 61 s runs out the 60 s countdown, so the get-code button works again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        tap(login.findViewById(R.id.btn_get_yzm));
        codeField.setText(codeFor(service, number));
        tap(login.findViewById(R.id.btn_login));
        AppTestSupport.waitForToast("手表未绑定该手机");

        // A refused login leaves the screen open, starts no other screen and hides its progress
        // dialog.
        assertFalse(login.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void phoneWithWatchNamesItselfAndLogsInToTheWatch() throws Exception {
        final long number = 13800009003L;
        // Registers the number and binds the watch with QR string CW2003C.
        WatchService service = AppTestSupport.login(number, "CW2003C");
        WhoIamActivity who = open(WhoIamActivity.class, new Intent(app, WhoIamActivity.class));
        GridView grid = (GridView) who.findViewById(R.id.gv_whoiam);
        // getView builds a fresh cell for position 1, and clicking it picks the nickname 妈妈 that
        // the wait below expects.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        clickText(who, R.string.lbl_layout_next_23);
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return LitePalHelper.getMobileNickName().equals("妈妈");
            }
        });
        // With a watch already bound, who-am-I closes without opening the bind screen.
        assertTrue(who.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = open(LoginActivity.class, LoginActivity.openNewLoginActivity(app));
        ((EditText) login.findViewById(R.id.et_phone_number)).setText(String.valueOf(number));
        tap(login.findViewById(R.id.btn_get_yzm));
        ((EditText) login.findViewById(R.id.et_yzm)).setText(codeFor(service, number));
        tap(login.findViewById(R.id.btn_login));
        // With a nickname and a bound watch, the login goes straight to HomeActivity and makes
        // that watch current.
        assertEquals(HomeActivity.class.getName(), AppTestSupport.startedScreen().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals(service.watchIdByQr("CW2003C"), LitePalHelper.getCurWatchId());
    }

    @Test
    public void whoIamSendsTheRelationAndGoesOnToBind() {
        AppTestSupport.register(13800009004L);
        WhoIamActivity who = open(WhoIamActivity.class, new Intent(app, WhoIamActivity.class));
        GridView grid = (GridView) who.findViewById(R.id.gv_whoiam);
        EditText field = (EditText) who.findViewById(R.id.et_whoiam);

        // Next with no nickname picked or typed only shows a toast.
        clickText(who, R.string.lbl_layout_next_23);
        assertEquals(who.getString(R.string.please_enter_your_nickname), ShadowToast.getTextOfLatestToast());
        View dad = grid.getAdapter().getView(0, null, grid);
        // Item 0 fills 爸爸 into the hidden free-text field and shows the selection mark on that
        // cell.
        grid.performItemClick(dad, 0, 0);
        assertEquals("爸爸", field.getText().toString());
        assertEquals(View.GONE, field.getVisibility());
        assertEquals(View.VISIBLE, dad.findViewById(R.id.iv_select).getVisibility());
        // The last grid item is the free choice: it clears the field and shows it for typing.
        int other = grid.getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(other, null, grid), other, other);
        assertEquals("", field.getText().toString());
        assertEquals(View.VISIBLE, field.getVisibility());

        field.setText("舅舅");
        clickText(who, R.string.lbl_layout_next_23);
        // With no watch bound, the typed nickname is stored and the bind screen follows.
        assertEquals(BindActivity.class.getName(), AppTestSupport.startedScreen().getComponent().getClassName());
        assertTrue(who.isFinishing());
        assertEquals("舅舅", LitePalHelper.getMobileNickName());
    }

    /** The help screen that the click opened: its title and help layout, closed by a tap. */
    private void assertHelp(int titleId, int textId) {
        // Opens the CommonDialogActivity that the last click started.
        CommonDialogActivity help = open(CommonDialogActivity.class, shadowOf(app).getNextStartedActivity());
        assertEquals(help.getString(titleId), ((TextView) help.findViewById(R.id.tv_shuoming_title)).getText().toString());
        ViewGroup content = (ViewGroup) help.findViewById(R.id.ll_shuoming_content);
        // The help text is expected in the first child of the content layout.
        assertEquals(help.getString(textId), ((TextView) content.getChildAt(0)).getText().toString());
        help.findViewById(R.id.iv_close).performClick();
        assertTrue(help.isFinishing());
    }

    /** The scan screen BindActivity opened sees the QR code of text; its result goes back to BindActivity. */
    private void scan(BindActivity bind, String text) throws Exception {
        Intent started = shadowOf(app).getNextStartedActivity();
        CaptureActivity capture = open(CaptureActivity.class, started);
        SurfaceView preview = (SurfaceView) capture.findViewById(R.id.capture_preview);
        SurfaceHolder holder = preview.getHolder();
        // Robolectric never creates the surface on its own, so the registered callbacks are told
        // here. That makes CaptureActivity start its preview.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Reads the activity's private camera field to get the preview size and to deliver a
        // frame.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The QR code is drawn at the full preview size, so every frame pixel maps to one matrix
        // cell.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // YUV 4:2:0 size, luminance plus half again for colour. A 640×480 preview takes 307200
        // luminance bytes and 460800 in all.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            // Only the luminance plane is filled, with dark modules as 0 and light ones as 255.
            // The decoder reads nothing beyond it.
            for (int x = 0; x < size.width; x++) frame[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
        }
        // Delivers the frame to onPreviewFrame, which decodes it and finishes the capture screen.
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(capture.isFinishing());
        // Hands the scan result back to BindActivity, as the system would when the capture screen
        // closes.
        shadowOf(bind).receiveResult(started, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    @Test
    public void bindByTheWatchQrCodeThenEnterHome() throws Exception {
        WatchService service = AppTestSupport.register(13800009005L);
        BindActivity bind = open(BindActivity.class, BindActivity.openBindActivity(app, "login"));
        // Each of the three help controls opens a help dialog. The invite button shows the same
        // invite help as its info icon.
        bind.findViewById(R.id.iv_qr_bind_shuoming).performClick();
        assertHelp(R.string.shuoming_erweima, R.string.lbl_layout_qrcode_shuoming_25);
        bind.findViewById(R.id.iv_invite_shuoming).performClick();
        assertHelp(R.string.shuoming_yaoqing, R.string.lbl_layout_yaoqing_shuoming_26);
        bind.findViewById(R.id.btn_invite).performClick();
        assertHelp(R.string.shuoming_yaoqing, R.string.lbl_layout_yaoqing_shuoming_26);

        bind.findViewById(R.id.btn_qr_bind).performClick();
        AppTestSupport.allow(bind, Manifest.permission.CAMERA);
        // A QR string the service does not know yields the 二维码无效 toast, and the bind screen stays
        // open.
        scan(bind, "CW9999Z");
        AppTestSupport.waitForToast("二维码无效");
        assertFalse(bind.isFinishing());
        // The camera permission is already granted, so this tap opens the scan screen without a
        // prompt.
        bind.findViewById(R.id.btn_qr_bind).performClick();
        scan(bind, "CW2001A");

        // A valid code binds the watch, makes it current and opens the bind-complete screen.
        BindCompleteActivity complete = open(BindCompleteActivity.class, AppTestSupport.startedScreen());
        assertEquals(service.watchIdByQr("CW2001A"), LitePalHelper.getCurWatchId());
        complete.findViewById(R.id.enter_app).performClick();
        // Entering the app opens HomeActivity and closes both the bind-complete and bind screens.
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(complete.isFinishing());
        assertTrue(bind.isFinishing());
    }
}
