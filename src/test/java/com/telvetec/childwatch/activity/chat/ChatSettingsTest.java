/*
 * Exercises the chat settings reached from the chat tab's title bar and the alert played for an
 * incoming watch message, reusing a held ChatTabTest whose openChatTab and close run around every
 * test. Screens are opened by clicking a label found by its text and then building the activity
 * from the intent the app last started, so each step follows the app's own navigation. Media
 * player creations are collected through a Robolectric listener, and asset file descriptors are
 * turned into offset-based sources so a played sound can be compared with the expected asset.
 */
package com.telvetec.childwatch.activity.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.telvetec.childwatch.AppTestSupport;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.SoundVibrationActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat settings from the chat tab's title bar (members, backgrounds, clearing) and the new-message alert. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.StreetGeocoder.class)
public class ChatSettingsTest {
    /**
     * Supplies the logged-in home screen, the chat list and the watch service; its own tests are
     * not run through this instance.
     */
    private final ChatTabTest tab = new ChatTabTest();
    /**
     * Shadow of every MediaPlayer created during a test, in creation order, so the last entry is
     * the newest player.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

    @Before
    public void openChatTab() {
        tab.openChatTab();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        // Sounds from the app's assets are told apart by their place in the package.
        DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform() {
            // Only the offset is kept, so two sources are equal exactly when their assets start at
            // the same offset in the package; asset() builds its expected source through the same
            // transform.
            public String toString(FileDescriptor fd, long offset) {
                return "asset@" + offset;
            }
        });
    }

    @After
    public void close() {
        tab.close();
    }

    /** Clicks the view showing text (or the nearest clickable view around it). */
    static void click(View root, String text) {
        // The text must be on screen, since find returns null otherwise; from the matching
        // TextView the loop climbs to the first ancestor that takes clicks.
        View v = find(root, text);
        while (!v.hasOnClickListeners() && !v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    /**
     * Depth-first search in child order, returning the first TextView whose whole text equals
     * text, or null when none matches.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    <T extends Activity> T started(Class<T> type) {
        // Asserts the app's last started screen is of type, then builds that activity from the
        // same intent so its extras reach it.
        Intent intent = AppTestSupport.startedScreen();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    ChatSettingActivity chatSettings() {
        // The chat fragment is at index 1 of the home screen's fragments; clicking its chat_info
        // label opens the settings screen.
        click(tab.home.getFragmentOper(1).getFragment().getView(), tab.home.getString(R.string.chat_info));
        return started(ChatSettingActivity.class);
    }

    static View root(Activity screen) {
        return screen.getWindow().getDecorView();
    }

    /**
     * The chat tab view whose background the background choices change.
     */
    View chatBg() {
        return tab.home.findViewById(R.id.ll_chat_bg);
    }

    @Test
    public void membersBackgroundsAndClearing() throws Exception {
        ChatSettingActivity settings = chatSettings();
        GridView members = (GridView) settings.findViewById(R.id.gv_group_member);
        // The grid shows the watch plus each family member the service holds, so its count is one
        // more than the member count, with the watch first under its nickname.
        assertEquals(1 + tab.service.state(ChatTabTest.WATCH).getFamilyMembersCount(), members.getCount());
        View first = members.getAdapter().getView(0, null, members);
        assertEquals("乐乐", ((TextView) first.findViewById(R.id.tv_watch_nickname1)).getText().toString());

        click(root(settings), settings.getString(R.string.lbl_activity_chat_setting_3));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_chat_bg).performClick();
        SelectChatBgActivity builtIn = started(SelectChatBgActivity.class);
        // Picking the rl_chat_bg3 entry finishes both the picker and the settings screen and sets
        // the chat background from chat_bg02.
        builtIn.findViewById(R.id.rl_chat_bg3).performClick();
        assertTrue(builtIn.isFinishing());
        assertTrue(settings.isFinishing());
        assertEquals(R.mipmap.chat_bg02, shadowOf(chatBg().getBackground()).getCreatedFromResId());

        // A 40 by 30 PNG is written to the cache so the gallery result points at a real file; its
        // width of 40 is checked at the end.
        File picture = new File(settings.getCacheDir(), "bg.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        settings = chatSettings();
        click(root(settings), settings.getString(R.string.lbl_activity_chat_setting_3));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_from_gallery).performClick();
        // The gallery request is answered with RESULT_OK and the file's URI, which leads to the
        // preview screen; using it there sets the bitmap as background.
        ShadowActivity.IntentForResult album = shadowOf(settings).getNextStartedActivityForResult();
        shadowOf(settings).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShowChatBgActivity preview = started(ShowChatBgActivity.class);
        click(root(preview), preview.getString(R.string.use));
        assertTrue(preview.isFinishing());
        assertEquals(40, ((BitmapDrawable) chatBg().getBackground()).getBitmap().getWidth());

        // A watch message first gives the list something to clear.
        tab.watchSays("清空前");
        settings = chatSettings();
        click(root(settings), settings.getString(R.string.lbl_activity_chat_setting_4));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        // Clearing is not finished when the dialog click returns, so the test waits for the
        // adapter to empty before checking the toast.
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return tab.list.getAdapter().getCount() == 0;
            }
        });
        assertEquals(settings.getString(R.string.chat_has_cleared), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds the source an asset has when played; under the offset transform it equals a player's
     * source exactly when the player opened the same asset.
     */
    DataSource asset(String name) throws Exception {
        AssetFileDescriptor fd = tab.home.getAssets().openFd(name);
        return DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
    }

    @Test
    public void newMessageAlertPlaysTheChosenSoundAndVibrates() throws Exception {
        // Choosing the shuipao bell and turning message vibration off are saved as preferences,
        // which the chat tab reads when the next message arrives.
        SoundVibrationActivity choices = Robolectric.buildActivity(SoundVibrationActivity.class).setup().get();
        choices.findViewById(R.id.ll_msg_bell_shuipao).performClick();
        choices.findViewById(R.id.tooggle_msg_vibration).performClick();
        Vibrator vibrator = (Vibrator) choices.getSystemService(Context.VIBRATOR_SERVICE);

        // players is cleared first so its last entry is the alert's player rather than the preview
        // started by the bell click.
        players.clear();
        tab.watchSays("叮咚");
        assertEquals(asset("msg_shuipao.mp3"), players.get(players.size() - 1).getDataSource());
        // A null pattern means no vibration, as it was switched off above.
        assertNull(shadowOf(vibrator).getPattern());

        // Sound off and vibration back on: the alert creates no player and the vibrator receives
        // the pattern 200, 500, 200, 500.
        choices.findViewById(R.id.tooggle_msg_sound).performClick();
        choices.findViewById(R.id.tooggle_msg_vibration).performClick();
        players.clear();
        tab.watchSays("嗡嗡");
        assertTrue(players.isEmpty());
        assertArrayEquals(new long[]{200, 500, 200, 500}, shadowOf(vibrator).getPattern());
    }
}
