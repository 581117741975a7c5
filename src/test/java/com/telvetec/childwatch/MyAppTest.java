/*
 * Checks, in one Robolectric test, the state MyApp.onCreate leaves once the runner builds the
 * application from the manifest. It checks the application class and its static instance, an open
 * LitePal database with no watches, an initialised image loader, and CrashHandler installed as the
 * thread default uncaught-exception handler.
 */
package com.telvetec.childwatch;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvetec.childwatch.base.BaseApplication;
import com.telvetec.childwatch.litepal.LitePalHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.tablemanager.Connector;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** MyApp.onCreate as Robolectric runs it from the manifest (its SMS observer: LoginJobsTest). */
@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

    @Test
    public void onCreateStartsContextDatabaseImageLoaderAndCrashHandler() {
        // The manifest's application class is used, so MyApp.onCreate has already run before the
        // test body.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        assertSame(MyApp.getInstance(), BaseApplication.context());
        assertTrue(Connector.getDatabase().isOpen());
        // Each Robolectric test gets a fresh database, so the watch table starts empty.
        assertEquals(0, LitePalHelper.findWatchs().size());
        assertTrue(ImageLoader.getInstance().isInited());
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
    }
}
