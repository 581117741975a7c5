package com.telvetec.childwatch;

import com.telvetec.childwatch.eventbus.HeartBeatEvent;
import com.telvetec.childwatch.eventbus.LoginEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Watch;
import com.telvetec.childwatch.network.client.ClientHandler;
import com.telvetec.childwatch.network.protobuf.SmartWatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.greenrobot.event.EventBus;
import io.netty.channel.embedded.EmbeddedChannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Replies from the watch service handed to ClientHandler the way netty does, through a channel. */
@RunWith(RobolectricTestRunner.class)
public class ClientHandlerTest {

    private static final long WATCH_ID = 7001;

    private final AppTestSupport.Events events = new AppTestSupport.Events();

    @Before
    public void register() {
        EventBus.getDefault().register(events);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(events);
    }

    private void receive(SmartWatch.Protocols reply) {
        new EmbeddedChannel(new ClientHandler()).writeInbound(reply);
    }

    private static SmartWatch.Server server(int status, String msg) {
        return SmartWatch.Server.newBuilder().setStatus(status).setMsg(msg).build();
    }

    private static SmartWatch.Protocols loginReply() {
        SmartWatch.Watch watch = SmartWatch.Watch.newBuilder().setId(WATCH_ID).setNickName("小明")
                .setNumber(13800000001L).setLat(39.9).setLon(116.4).setVolume(5).build();
        return SmartWatch.Protocols.newBuilder().setType(19).setClientType(2).setServer(server(1, "登录成功"))
                .setWatch(watch).addWatches(watch)
                .setMobile(SmartWatch.Mobile.newBuilder().setId(3001).setNumber(13900000002L).setNickName("爸爸"))
                .addFences(SmartWatch.Fence.newBuilder().setName("学校").setLat(39.91).setLon(116.41).setRadius(300))
                .addFamilyMembers(SmartWatch.FamilyMember.newBuilder().setId(3001).setNickName("爸爸")
                        .setNumber(13900000002L).setIsAdmin(true).setIsFather(true))
                .addPhoneBooks(SmartWatch.PhoneBook.newBuilder().setNickName("奶奶").setNumber(13700000003L))
                .build();
    }

    @Test
    public void loginReplyFillsTheDatabaseAndPostsLoginEvent() {
        receive(loginReply());

        Watch current = LitePalHelper.getCurLoginWatch();
        assertEquals(WATCH_ID, current.getWatchId());
        assertEquals("小明", current.getNickName());
        assertEquals(3001, LitePalHelper.getMobileId());
        assertEquals("爸爸", LitePalHelper.getMobileNickName());
        assertEquals("学校", LitePalHelper.findFences().get(0).getName());
        assertEquals(300, LitePalHelper.findFences().get(0).getRadius());
        assertEquals("爸爸", LitePalHelper.findFamilyMembers().get(0).getNickName());
        assertTrue(LitePalHelper.isAdmin());
        assertEquals(13700000003L, LitePalHelper.findPhoneBooks().get(0).getNumber());
        LoginEvent event = (LoginEvent) events.all.get(0);
        assertTrue(event.isSucceed());
    }

    @Test
    public void refusedLoginPostsTheServiceMessage() {
        receive(SmartWatch.Protocols.newBuilder().setType(19).setServer(server(0, "手表未注册")).build());

        LoginEvent event = (LoginEvent) events.all.get(0);
        assertFalse(event.isSucceed());
        assertEquals("手表未注册", event.getMsg());
        assertEquals(0, LitePalHelper.getCurWatchId());
    }

    @Test
    public void locationPushMovesTheCurrentWatch() {
        receive(loginReply());
        events.all.clear();

        receive(SmartWatch.Protocols.newBuilder().setType(1).setClientType(1).setServer(server(1, ""))
                .setWatch(SmartWatch.Watch.newBuilder().setId(WATCH_ID).setLat(31.23).setLon(121.47)
                        .setLocationType(1).setStatus(1).setBattery(80)).build());

        Watch current = LitePalHelper.getCurLoginWatch();
        assertEquals(31.23, current.getLat(), 1e-9);
        assertEquals(121.47, current.getLon(), 1e-9);
        assertEquals(80, current.getBattery());
        HeartBeatEvent event = (HeartBeatEvent) events.all.get(0);
        assertEquals(31.23, event.getLat(), 1e-9);
        assertEquals(121.47, event.getLon(), 1e-9);
    }
}
