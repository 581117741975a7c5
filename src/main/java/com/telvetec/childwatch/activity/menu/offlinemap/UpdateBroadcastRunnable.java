/*
 * Sends a local broadcast with the offline-map update action and the city name in the "name"
 * extra. The service's application context is used, so task.offlineService must be set.
 */
package com.telvetec.childwatch.activity.menu.offlinemap;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class UpdateBroadcastRunnable implements Runnable {
    updateRun task;

    String cityName;

    UpdateBroadcastRunnable(updateRun task, String cName) {
        this.task = task;
        this.cityName = cName;
    }

    @Override
    public void run() {
        Intent update = new Intent("com.ruanan.osc.ACTION_OFFLINE_MAP_UPDATE");
        update.putExtra("name", cityName);
        LocalBroadcastManager.getInstance(task.offlineService.getApplicationContext()).sendBroadcast(update);
    }
}
