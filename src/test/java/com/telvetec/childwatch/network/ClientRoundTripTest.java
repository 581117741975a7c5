package com.telvetec.childwatch.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.telvetec.childwatch.AppTestSupport;
import com.telvetec.childwatch.eventbus.SubmitVerificationEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.server.WatchService;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The first commit's client (MobileClient, ProtocolHelper, ClientHandler) against the stand-in watch service: a wrong
 * code is refused and nothing is saved (the right code and the QR login: LoginJobsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ClientRoundTripTest {

    /** Receives the verification reply ClientHandler posts on netty's threads. */
    public static class Recorder {
        volatile SubmitVerificationEvent event;

        public void onEvent(SubmitVerificationEvent event) {
            this.event = event;
        }
    }

    @Test
    public void wrongCodeIsRefusedWithServiceMsg() {
        final long number = 13800000002L;
        final WatchService service = WatchService.start();
        Context context = RuntimeEnvironment.getApplication();
        final Recorder recorder = new Recorder();
        EventBus.getDefault().register(recorder);
        MobileClient.send(ProtocolHelper.getVerificationCode(number), context, null);
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return service.lastCode(number) != null;
            }
        });
        String wrong = String.format("%04d", (Integer.parseInt(service.lastCode(number)) + 1) % 10000);
        MobileClient.send(ProtocolHelper.submitVerificationCode(number, wrong), context, null);
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return recorder.event != null;
            }
        });
        EventBus.getDefault().unregister(recorder);
        assertFalse(recorder.event.isSucceed());
        assertEquals("验证码错误", recorder.event.getMsg());
        assertEquals(0, LitePalHelper.getMobileId());
    }
}
