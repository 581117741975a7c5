/*
 * Started service that polls the connection state: the first check runs 5 s after the first start,
 * then every 10 s. Each check sends a heartbeat through MobileClient.send when ISCONNECTION() is
 * false, which reconnects the shared channel. isRunning stops repeated startService calls from
 * stacking extra loops, and onDestroy removes the pending message to end the polling.
 */
package com.telvetec.childwatch.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.utils.LogUtils;

/**
 * 网络状态重连接监听
 */
public class NetConnStateListenerService extends Service {
    private boolean isRunning = false;

    /**
     * Created with the no-argument constructor during service construction, so it is bound to the
     * main thread's looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtils.i("onStartCommand:run");
            if (!MobileClient.ISCONNECTION()) {
                LogUtils.i("onStartCommand:网络已经断开,重新连接");
                MobileClient.send(ProtocolHelper.initHeartBeat(), NetConnStateListenerService.this, null);
            }
            // Reschedules itself every time, so the check repeats every 10000 ms until onDestroy
            // clears the queue.
            mHandler.sendEmptyMessageDelayed(0, 10000);
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Only builds the intent; the caller still has to start the service with it.
     */
    public static Intent openNetConnStateListenerService(Context context) {
        return new Intent(context, NetConnStateListenerService.class);
    }

    //每次调用startService，该方法都会执行
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The first start schedules the loop; later starts only return, so there is one pending
        // message at a time.
        if (!isRunning) {
            mHandler.sendEmptyMessageDelayed(0, 5000);
            isRunning = true;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    //在服务销毁的时候调用
    @Override
    public void onDestroy() {
        isRunning = false;
        // A null token removes every pending message, which ends the self-rescheduling loop.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
