/*
 * Reacts to connectivity changes for OfflineMapService. When the network is lost, it stops the
 * service's map manager and, if the shared queue is not empty, broadcasts a download update with
 * STOP status and zero completion for the first queued city. A regained connection does nothing
 * here.
 */
package com.telvetec.childwatch.activity.menu.offlinemap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.amap.api.maps.offlinemap.OfflineMapStatus;
import com.telvetec.childwatch.MyApp;
import com.telvetec.childwatch.utils.NetUtils;

public class OfflineMapBroadCast extends BroadcastReceiver {

    OfflineMapService mapService;

    OfflineMapBroadCast(OfflineMapService mapService) {
        this.mapService = mapService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean flag = NetUtils.isNetConnected(context);
        if (!flag) {
            mapService.offMapManger.stop();
            cityBean temp = null;// 获得正在下载的地图
            if (MyApp.getcitys().size() > 0) {
                // The first entry of the shared queue is taken as the city being downloaded.
                temp = MyApp.getcitys().get(0);
            }
            if (temp != null) {
                Intent it = new Intent(
                        "com.ruanan.osc.ACTION_OFFLINE_MAP_DOWNLOAD");
                it.putExtra("status", OfflineMapStatus.STOP);// 未连接网络
                it.putExtra("complete", 0);// 完成度
                it.putExtra("name", temp.cName);
                LocalBroadcastManager
                        .getInstance(
                                mapService.getApplicationContext())
                        .sendBroadcast(it);
            }
        }
    }
}
