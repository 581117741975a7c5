package com.telvetec.childwatch.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telvetec.childwatch.eventbus.LoginEvent;
import com.telvetec.childwatch.eventbus.SubmitVerificationEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Watch;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.server.WatchService;

import de.greenrobot.event.EventBus;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first commit's client (MobileClient, ProtocolHelper, ClientHandler) against the stand-in watch service. */
@RunWith(RobolectricTestRunner.class)
public class ClientRoundTripTest {
    private static final String QR = "CW2001A";

    /** Receives the events ClientHandler posts on netty's threads. */
    public static class Recorder {
        final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

        public void onEvent(SubmitVerificationEvent event) {
            events.add(event);
        }

        public void onEvent(LoginEvent event) {
            events.add(event);
        }

        <T> T next(Class<T> type) throws InterruptedException {
            Object event;
            while ((event = events.poll(10, TimeUnit.SECONDS)) != null) {
                if (type.isInstance(event)) return type.cast(event);
            }
            throw new AssertionError("no " + type.getSimpleName());
        }
    }

    private final Recorder recorder = new Recorder();
    private WatchService service;
    private Context context;

    @Before
    public void setUp() {
        service = WatchService.start();
        context = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(recorder);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(recorder);
    }

    private String requestCode(long number) throws InterruptedException {
        MobileClient.send(ProtocolHelper.getVerificationCode(number), context, null);
        for (int i = 0; i < 100 && service.lastCode(number) == null; i++) Thread.sleep(100);
        assertNotNull(service.lastCode(number));
        return service.lastCode(number);
    }

    private SubmitVerificationEvent submit(long number, String code) throws InterruptedException {
        MobileClient.send(ProtocolHelper.submitVerificationCode(number, code), context, null);
        return recorder.next(SubmitVerificationEvent.class);
    }

    @Test
    public void codeMadeByServiceVerifiesAndSavesMobile() throws Exception {
        long number = 13800000001L;
        SubmitVerificationEvent event = submit(number, requestCode(number));
        assertTrue(event.isSucceed());
        assertEquals(service.phoneId(number), LitePalHelper.getMobileId());
        assertEquals(number, LitePalHelper.getMobileNumber());
    }

    @Test
    public void wrongCodeIsRefusedWithServiceMsg() throws Exception {
        long number = 13800000002L;
        String wrong = String.format("%04d", (Integer.parseInt(requestCode(number)) + 1) % 10000);
        SubmitVerificationEvent event = submit(number, wrong);
        assertFalse(event.isSucceed());
        assertEquals("验证码错误", event.getMsg());
        assertEquals(0, LitePalHelper.getMobileId());
    }

    @Test
    public void registerByQrLogsInAndSavesWatch() throws Exception {
        long number = 13800000003L;
        assertTrue(submit(number, requestCode(number)).isSucceed());
        MobileClient.send(ProtocolHelper.initRegOrLogin(true, 0, QR, 0, 0, 0), context, null);
        LoginEvent event = recorder.next(LoginEvent.class);
        assertTrue(event.isSucceed());
        Watch watch = LitePalHelper.getCurLoginWatch();
        assertEquals(service.watchIdByQr(QR), watch.getWatchId());
        assertEquals(1, LitePalHelper.findWatchs().size());
    }
}
