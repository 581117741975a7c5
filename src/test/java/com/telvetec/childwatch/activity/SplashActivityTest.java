/*
 * Checks where the launcher sends a phone depending on what the local database holds: nothing, a
 * phone record with an empty nickname, one with a nickname, or one plus a current watch. Each test
 * seeds the database through LitePalHelper, starts SplashActivity with setup() and reads the next
 * started activity from its shadow.
 */
package com.telvetec.childwatch.activity;

import android.content.Intent;

import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's four routes, by what the database holds. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Saves the phone's own record; only the nickname differs between tests, and an empty one
     * sends the phone to the nickname step.
     */
    private static void savePhone(String nickName) {
        LitePalHelper.save(SmartWatch.Mobile.newBuilder().setId(1001).setNumber(13800000000L).setNickName(nickName).build());
    }

    /**
     * A route means the next started activity has the expected class name and the splash is
     * finishing.
     */
    private static void assertRoute(Class<?> expected) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void newPhoneSeesTheGuide() {
        // With an empty database no activity is started at all, so the guide is shown by the
        // splash screen itself.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void phoneWithoutNicknameGoesToWhoIam() {
        savePhone("");
        assertRoute(WhoIamActivity.class);
    }

    @Test
    public void phoneWithoutWatchGoesToBind() {
        savePhone("爸爸");
        assertRoute(BindActivity.class);
    }

    @Test
    public void phoneWithWatchGoesHome() {
        savePhone("爸爸");
        LitePalHelper.saveCurrentWatch(SmartWatch.Watch.newBuilder().setId(2001).setNickName("乐乐").setNumber(13900000001L).build());
        assertRoute(HomeActivity.class);
    }
}
