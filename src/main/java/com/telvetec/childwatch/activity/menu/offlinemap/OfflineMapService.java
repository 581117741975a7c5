/*
 * Carries out offline map work that OfflineMapActivity requests by intent. The "operate" extra
 * selects download (1), update of all downloaded cities (2), delete (3), or pause (4 and 5). The
 * service owns an OfflineMapManager whose callbacks go to MJOfflineMapDownloadListener, and a
 * connectivity receiver registered from onCreate to onDestroy. mHandler runs delayed steps such as
 * DownRun on the main thread, and they are cleared on destroy. START_NOT_STICKY keeps the system
 * from restarting the service with no intent.
 */
package com.telvetec.childwatch.activity.menu.offlinemap;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.telvetec.childwatch.MyApp;

import java.util.Iterator;
import java.util.List;

public class OfflineMapService extends Service {

    public Handler mHandler;
    public OfflineMapManager offMapManger;
    /**
     * Built with the service at field setup and passed to every manager this service creates,
     * including the one updateDownloadedMaps makes.
     */
    private OfflineMapManager.OfflineMapDownloadListener downloadListener = new MJOfflineMapDownloadListener(this);
    private BroadcastReceiver connectivityReceiver = new OfflineMapBroadCast(this);


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
        // The manager uses the application context and lives as long as this service, unless
        // updateDownloadedMaps replaces it.
        offMapManger = new OfflineMapManager(getApplicationContext(),
                downloadListener);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, intentFilter);// 注册监听网络状态
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(connectivityReceiver);
        // Queued DownRun and CodeDownRun steps would start downloads for a service that is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A null intent is ignored, and unknown operate values, including the default 0, do
        // nothing.
        if (intent != null) {
            int operate = intent.getIntExtra("operate", 0);
            if (operate == 1) {
                String code = intent.getStringExtra("code");
                String name = intent.getStringExtra("name");
                downloadMap(code, name);
            } else if (operate == 2) {
                updateDownloadedMaps(false);
            } else if (operate == 3) {
                String code = intent.getStringExtra("code");
                String name = intent.getStringExtra("name");
                deleteMap(code, name);
            } else if (operate == 4) {
                pauseMapManager();
            } else if (operate == 5) {
                pauseDown();
            }
        }
        return START_NOT_STICKY;
    }

    private void pauseDown() {
        offMapManger.pause();
    }

    /**
     * 下载地图
     */

    public void downloadMap(String citycode, String cityname) {
        // The name takes priority; the code is used only when the name is null. Failures are
        // printed and not reported back to the activity.
        if (cityname != null) {
            try {
                offMapManger.downloadByCityName(cityname);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                offMapManger.downloadByCityCode(citycode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新地图
     */

    private void updateDownloadedMaps(boolean isFromResume) {
        // One thread is started per downloaded city, each with the service and its city.
        List<OfflineMapCity> maps = offMapManger.getDownloadOfflineMapCityList();
        if (null != maps && maps.size() > 0) {
            Iterator<OfflineMapCity> iter = maps.iterator();
            while (iter.hasNext()) {
                OfflineMapCity offlineMapCity = iter.next();
                Thread mThread = new Thread(new updateRun(this, offlineMapCity));
                mThread.start();
            }
        }
        // With isFromResume false, as onStartCommand passes, offMapManger is replaced by a fresh
        // manager on the same listener after the update threads are started.
        if (!isFromResume) {
            offMapManger = new OfflineMapManager(getApplicationContext(),
                    downloadListener);
        }
    }

    /**
     * 暂停离线地图操作
     */

    private void pauseMapManager() {
        offMapManger.pause();
    }

    /**
     * 删除地图
     */

    public void deleteMap(String citycode, String cityname) {
        // Only the first queued city whose cName equals cityname is removed. The break right after
        // the removal stops the iterator from running on the changed list, which would otherwise
        // throw ConcurrentModificationException.
        Iterator<cityBean> iter = MyApp.getcitys().iterator();
        while (iter.hasNext()) {
            cityBean curcc = iter.next();
            if (curcc.cName.equals(cityname)) {
                MyApp.getcitys().remove(curcc);
                break;
            }
        }
        // The delete broadcast goes out before the map is removed from the manager.
        Intent it = new Intent("com.ruanan.osc.ACTION_OFFLINE_MAP_DELETE");
        it.putExtra("code", citycode);
        it.putExtra("name", cityname);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(it);
        offMapManger.remove(cityname);
        // DownRun runs 500 ms later on the main thread, unless onDestroy clears it first.
        mHandler.postDelayed(new DownRun(this), 500);
    }
}
