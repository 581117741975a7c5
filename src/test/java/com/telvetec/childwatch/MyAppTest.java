package com.telvetec.childwatch;

import android.content.ContentResolver;
import android.os.Looper;
import android.provider.Telephony;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvetec.childwatch.base.BaseApplication;
import com.telvetec.childwatch.eventbus.SMSEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.utils.SMSUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.tablemanager.Connector;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MyApp.onCreate as Robolectric runs it from the manifest, and the SMS observer it registers. */
@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

    /** Collects every event posted on the default bus. */
    public static class Events {
        public final List<Object> all = new ArrayList<Object>();

        public void onEvent(Object event) {
            all.add(event);
        }
    }

    private final Events events = new Events();

    @Before
    public void register() {
        EventBus.getDefault().register(events);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(events);
    }

    @Test
    public void onCreateStartsContextDatabaseImageLoaderAndCrashHandler() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        assertSame(MyApp.getInstance(), BaseApplication.context());
        assertTrue(Connector.getDatabase().isOpen());
        assertEquals(0, LitePalHelper.findWatchs().size());
        assertTrue(ImageLoader.getInstance().isInited());
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void newSmsPostsTheCodeInIt() {
        RoboCursor inbox = new RoboCursor();
        inbox.setColumnNames(Arrays.asList(Telephony.Sms.BODY));
        inbox.setResults(new Object[][]{{"【儿童手表】您的验证码是4821，5分钟内有效。"}});
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        shadowOf(resolver).setCursor(SMSUtils.URL_SMS, inbox);

        resolver.notifyChange(SMSUtils.URL_SMS, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, events.all.size());
        assertEquals("4821", ((SMSEvent) events.all.get(0)).getCode());
    }
}
