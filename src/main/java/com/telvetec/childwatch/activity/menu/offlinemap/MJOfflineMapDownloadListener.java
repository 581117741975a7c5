/*
 * Records SDK download progress on the matching city in MyApp.getcitys() and relays it as a local
 * broadcast with status, complete and name extras. On SUCCESS the finished city leaves the list
 * and the new head starts 200 ms later, so the list acts as a download queue.
 */
package com.telvetec.childwatch.activity.menu.offlinemap;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapStatus;
import com.telvetec.childwatch.MyApp;

public class MJOfflineMapDownloadListener implements OfflineMapManager.OfflineMapDownloadListener{
	public OfflineMapService mMapService;
	private final static String TAG = "MJOfflineMapDownloadLis";
	MJOfflineMapDownloadListener(OfflineMapService mapService){
		this.mMapService = mapService;
	}
	@Override
	public void onDownload(int status, int completeCode, String downName) {
		for (cityBean city : MyApp.getcitys()) {
			if(city.cName.equals(downName)){
				// A LOADING report of 100 for a city with no recorded progress or status is
				// dropped before anything is stored or broadcast.
				if(city.complete == 0 && city.downloadStatus == 0 && status == OfflineMapStatus.LOADING && completeCode ==100){
					return;
				}
				city.downloadStatus = status;
				city.complete = completeCode;
				Intent intent = new Intent("com.ruanan.osc.ACTION_OFFLINE_MAP_DOWNLOAD");
				intent.putExtra("status", status);
				intent.putExtra("complete", completeCode);
				intent.putExtra("name", downName);
				// 下载完成删除当前下载城市
				if (status == OfflineMapStatus.SUCCESS) {
					MyApp.getcitys().remove(city);
					cityBean nextCity = null;
					if (MyApp.getcitys().size() > 0) {
						nextCity = MyApp.getcitys().get(0);
					}
					
					if(nextCity != null){
						if(mMapService != null){
							mMapService.mHandler.postDelayed(new CodeDownRun(MJOfflineMapDownloadListener.this, nextCity.code,nextCity.cName),200);
						}else{
							Log.d(TAG, "bbbbbbbbbbbbbbbbbbbbbthis.mMapService = null");
						}
					}
				} 
				LocalBroadcastManager.getInstance(mMapService.getApplicationContext()).sendBroadcast(intent); 
				// The break also makes the removal above work: the for-each stops before its
				// iterator would see the changed list.
				break;
			}
		}
		
	}

}
