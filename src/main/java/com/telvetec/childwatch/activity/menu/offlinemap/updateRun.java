/*
 * Asks the offline-map manager to update one city by name. Only when that call returns true does
 * it post an UpdateBroadcastRunnable to the service's handler. An exception is printed and
 * swallowed, and then no broadcast is sent.
 */
package com.telvetec.childwatch.activity.menu.offlinemap;

import com.amap.api.maps.offlinemap.OfflineMapCity;

public class updateRun implements Runnable {
    OfflineMapService offlineService;
    OfflineMapCity mOfflincity;

    updateRun(OfflineMapService offlineService, OfflineMapCity mOfflincity) {
        this.offlineService = offlineService;
        this.mOfflincity = mOfflincity;
    }

    @Override
    public void run() {
        String name = mOfflincity.getCity();
        try {
            boolean success = offlineService.offMapManger.updateOfflineCityByName(name);
            if (success) {
                offlineService.mHandler.post(new UpdateBroadcastRunnable(this, name));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
