/*
 * Drives the sound-and-vibration, feedback and about screens under Robolectric and checks what
 * each leaves behind: saved preferences and previewed sounds, feedback posted to a local watch
 * service, toasts and confirm dialogs, and the version label. Each test builds its screen with
 * setup(), clicks views by id, then reads the outcome back from the screen, from MyApp's shared
 * preferences or from the feedback the service recorded.
 */
package com.telvetec.childwatch.activity;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telvetec.childwatch.AppTestSupport;
import com.telvetec.childwatch.MyApp;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.menu.AboutusActivity;
import com.telvetec.childwatch.activity.menu.feedback.FeedbackActivity;
import com.telvetec.childwatch.server.WatchService;
import com.telvetec.childwatch.view.tooglebutton.ToggleButton;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Sound and vibration, feedback and about: the phone's own settings screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * A choice counts as selected only when its marker view is VISIBLE; GONE and INVISIBLE both
     * read as unmarked.
     */
    private static boolean marked(SoundVibrationActivity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void soundsArePreviewedAndSoundsAndSwitchesAreKeptInPreferences() {
        // played collects the data source of each sound started from here on, with 1000 passed to
        // AppTestSupport as is; because it starts empty, later size checks count only this test's
        // previews.
        List<DataSource> played = AppTestSupport.soundsPlay(1000);
        SoundVibrationActivity screen = Robolectric.buildActivity(SoundVibrationActivity.class).setup().get();
        // With nothing saved yet, the default message bell is the one marked, and building the
        // screen plays no sound.
        assertTrue(marked(screen, R.id.iv_msg_bell_defalut));
        assertTrue(played.isEmpty());
        screen.findViewById(R.id.ll_msg_bell_dongdong).performClick();
        screen.findViewById(R.id.ll_sos_bell_car).performClick();
        // Two bell rows and the message vibration switch are clicked; the count of 2 below means
        // one preview per bell and none for the switch.
        screen.findViewById(R.id.tooggle_msg_vibration).performClick();
        assertEquals(2, played.size());
        assertTrue(marked(screen, R.id.iv_msg_bell_dongdong));
        assertFalse(marked(screen, R.id.iv_msg_bell_defalut));

        // The choices are read straight from preferences, so they must be stored by the clicks
        // themselves; the vibration switch is kept inverted, as MSG_VIBRATION_IS_CLOSE true after
        // one click turned it off.
        SharedPreferences preferences = MyApp.getPreferences();
        assertEquals(SoundVibrationActivity.MSG_SOUND_TYPE_DONGDONG, preferences.getInt(SoundVibrationActivity.MSG_SOUND_TYPE, -1));
        assertEquals(SoundVibrationActivity.SOS_SOUND_TYPE_CAR, preferences.getInt(SoundVibrationActivity.SOS_SOUND_TYPE, -1));
        assertTrue(preferences.getBoolean(SoundVibrationActivity.MSG_VIBRATION_IS_CLOSE, false));
        // A second screen reads the same preferences, so its markers and switches reflect what was
        // saved, and played staying at 2 shows that restoring a choice does not preview it.
        screen = Robolectric.buildActivity(SoundVibrationActivity.class).setup().get();
        assertTrue(marked(screen, R.id.iv_msg_bell_dongdong));
        assertTrue(marked(screen, R.id.iv_sos_bell_car));
        assertFalse(((ToggleButton) screen.findViewById(R.id.tooggle_msg_vibration)).isToggleOn());
        assertTrue(((ToggleButton) screen.findViewById(R.id.tooggle_msg_sound)).isToggleOn());
        assertEquals(2, played.size());
    }

    @Test
    public void feedbackTypeAndTextArePostedToTheService() {
        // Starts the local service the feedback screen posts to; its recorded feedbacks are read
        // at the end.
        final WatchService service = WatchService.start();
        final FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        screen.findViewById(R.id.type_2).performClick();
        ((EditText) screen.findViewById(R.id.content)).setText("定位不准");
        screen.findViewById(R.id.btn_feedback_submit).performClick();
        // The post is not done by the time the click returns, so the test waits for the screen to
        // finish before reading the service.
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return screen.isFinishing();
            }
        });
        List<Map<String, String>> feedbacks = service.feedbacks();
        // Only the newest entry is checked, so feedback kept from earlier posts does not matter;
        // choosing type_2 sends the type as the string 2.
        Map<String, String> sent = feedbacks.get(feedbacks.size() - 1);
        assertEquals("2", sent.get("type"));
        assertEquals("定位不准", sent.get("advice"));
    }

    @Test
    public void feedbackNeedsATypeAndTextAndAsksBeforeLeavingWithText() {
        // Validation runs in order: with no type chosen the type toast shows first, and after
        // type_5 is chosen with empty content the content toast follows.
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        screen.findViewById(R.id.btn_feedback_submit).performClick();
        assertEquals("请选择反馈类型", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.type_5).performClick();
        screen.findViewById(R.id.btn_feedback_submit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.content)).setText("还没写完");
        // Back with unsent text opens a confirm dialog instead of finishing; only its positive
        // button finishes the screen.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionFromThePackage() {
        // The expected label carries the version name 1.0 and version code 101 in the screen's
        // format.
        AboutusActivity screen = Robolectric.buildActivity(AboutusActivity.class).setup().get();
        assertEquals("版本 1.0（101）", ((TextView) screen.findViewById(R.id.tv_version)).getText().toString());
    }
}
