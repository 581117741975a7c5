/*
 * Robolectric tests showing that MobileClient's link to WatchService comes back after its channel
 * is closed, and that pushes then still reach storage. One test brings the link back through
 * NetConnStateListenerService as started by HomeActivity, and checks that once that service is
 * destroyed a dropped link stays down. Another brings it back through a connectivity broadcast and
 * checks that the old link's netty threads are gone. A third stores a watch's position while no
 * watch is current.
 */
package com.telvetec.childwatch.activity.home;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.telvetec.childwatch.AppTestSupport;
import com.telvetec.childwatch.AppTestSupport.StreetGeocoder;
import com.telvetec.childwatch.activity.HomeActivity;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Chat;
import com.telvetec.childwatch.litepal.model.Watch;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.server.WatchService;
import com.telvetec.childwatch.service.NetConnStateListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The link to the service is kept: after it drops, the app connects again and the pushes keep coming. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StreetGeocoder.class)
public class StayConnectedTest {
    /**
     * Its shadow hands over the service intent that the home screen started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The link drops (as when the network goes away), and the app notices. */
    private static void dropTheLink() {
        // Closes the netty channel and blocks until the close completes, then waits for the
        // client's own flag to turn off.
        MobileClient.getSocketChannel().close().syncUninterruptibly();
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return !MobileClient.ISCONNECTION();
            }
        });
    }

    private static void waitForTheLink() {
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                // The flag and an active channel are both required, so a flag set before the
                // channel is usable does not count.
                return MobileClient.ISCONNECTION() && MobileClient.getSocketChannel().isActive();
            }
        });
    }

    /** The groups of the client's netty threads still running (named nioEventLoopGroup-group-thread). */
    private static Set<String> clientThreadGroups() {
        Set<String> groups = new HashSet<String>();
        // For a thread named nioEventLoopGroup-3-1 the group part is "3". The set holds one entry
        // per event loop group that still has a live thread.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("nioEventLoopGroup-")) groups.add(t.getName().split("-")[1]);
        }
        return groups;
    }

    @Test
    public void theHomeScreensListenerReconnectsAndTheWatchsPositionStillArrives() throws InterruptedException {
        WatchService service = AppTestSupport.login(13800010501L, "CW2001A");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // HomeActivity starts the listener service. Robolectric only records that start, so the
        // test builds the service from that intent and runs create and startCommand itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NetConnStateListenerService.class.getName(), started.getComponent().getClassName());
        ServiceController<NetConnStateListenerService> listener =
                Robolectric.buildService(NetConnStateListenerService.class, started).create().startCommand(0, 1);

        dropTheLink();
        waitForTheLink();
        service.pushLocation(2001, 113.9520, 22.5450, 1, "南山区", 66);
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                // Battery 66 reaching the stored current watch shows that the push came over the
                // new link.
                return LitePalHelper.getCurLoginWatch().getBattery() == 66;
            }
        });
        listener.destroy();
        home.pause().stop().destroy();

        // The stopped listener takes up a dropped link no more.
        dropTheLink();
        // Thirty seconds of main looper time plus half a second of real time give any reconnect
        // attempt room to run before the link is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Thread.sleep(500);
        assertFalse(MobileClient.ISCONNECTION());
    }

    @Test
    public void theNetworkComingBackSendsTheHeartbeatAndTheChatsStillArrive() {
        WatchService service = AppTestSupport.login(13800010502L, "CW2002B");
        dropTheLink();
        // The connectivity broadcast is what brings the link back in this test, since no listener
        // service was built.
        AppTestSupport.broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitForTheLink();
        assertEquals(1, clientThreadGroups().size()); // the dropped link's threads are not left behind
        service.pushChat(2002, 2, 1, "我到家了", null);
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                Chat last = LitePalHelper.getLastChat();
                return last != null && "我到家了".equals(last.getText());
            }
        });
    }

    @Test
    public void aWatchsPositionBeforeAnyWatchIsCurrentIsKeptInTheList() {
        AppTestSupport.register(13800010503L);
        // Only a phone registration has been made and no watch is current, yet the position update
        // for watch 2003 must still be stored.
        LitePalHelper.updataWatchLocation(SmartWatch.Protocols.newBuilder().setType(1).setClientType(1)
                .setWatch(SmartWatch.Watch.newBuilder().setId(2003).setLat(31.23).setLon(121.52).setBattery(60)).build());
        // The watch's row is looked up by its id, and it holds the pushed battery value of 60.
        assertEquals(60, DataSupport.where("watchId=?", "2003").find(Watch.class).get(0).getBattery());
    }
}
