/*
 * On each broadcast it receives, posts a NetworkStateEvent and, when an active network exists,
 * sends a heartbeat through MobileClient.send. That send reconnects the shared channel if it is
 * down. The mobile and wifi details only feed the log line.
 */
package com.telvetec.childwatch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telvetec.childwatch.eventbus.NetworkStateEvent;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.utils.LogUtils;
import com.telvetec.childwatch.utils.NetUtils;

import de.greenrobot.event.EventBus;

/**
 * 网络连接状态监听
 */
public class NetworkStateListener extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // The flag is negated, so the event carries true when there is no network.
        EventBus.getDefault().post(new NetworkStateEvent(!NetUtils.isNetConnected(context)));

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        //获得Mobile网络信息
        NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        //获得Wifi网络信息
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        final NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {

            // With no dialog passed, send neither toasts nor shows anything; if it finds no
            // network it returns quietly.
            MobileClient.send(ProtocolHelper.initHeartBeat(), context, null);
            LogUtils.i("mobile:" + (gprs != null && gprs.isConnected()) + "\n" +
                    "wifi:" + (wifi != null && wifi.isConnected()) + "\n" +
                    "active:" + activeNetworkInfo.getTypeName());
        }
    }
}
