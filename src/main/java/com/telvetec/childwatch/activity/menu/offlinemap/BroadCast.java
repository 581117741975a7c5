/*
 * Receives the local download, update and delete broadcasts for one named city, turns them into
 * the integer status codes that the list adapters render, and asks the activity to redraw. The
 * city is looked up by the "name" extra in the activity's mHashMap, and a name not in that map is
 * ignored.
 */
package com.telvetec.childwatch.activity.menu.offlinemap;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amap.api.maps.offlinemap.OfflineMapStatus;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.utils.ToastUtils;

public class BroadCast extends BroadcastReceiver{
	OfflineMapActivity offlineMap;
	BroadCast(OfflineMapActivity offlineMap){
		this.offlineMap = offlineMap;
	}
	@SuppressLint("StringFormatMatches")
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String name = intent.getStringExtra("name");
		cityBean city = offlineMap.mHashMap.get(name);
		if(city != null){
			if("com.ruanan.osc.ACTION_OFFLINE_MAP_DOWNLOAD".equals(action)){
				// A missing status extra yields 1000, which matches no branch, so the city is left
				// unchanged but the views are still refreshed.
				int status = intent.getIntExtra("status", 1000);
				if(status == OfflineMapStatus.LOADING){
					// Only for -1 do the adapters show downloadInfo, so this text (for example, 42
					// percent formatted into the downloading string) is what the row displays.
					int percount = intent.getIntExtra("complete", 0);
					city.status = -1;
					city.downloadInfo = context.getString(R.string.offline_map_city_info_downloading,percount);
				}else if(status == OfflineMapStatus.UNZIP){
					city.status = -4;
					city.downloadInfo = context.getString(R.string.offline_map_city_info_unzip);
				}else if(status == OfflineMapStatus.SUCCESS){
					city.status = 3;
					city.downloadInfo = context.getString(R.string.offline_map_city_info_downloaded);
				}else if(status == OfflineMapStatus.WAITING){
					city.status = -3;
					city.downloadInfo = context.getString(R.string.offline_map_city_info_waitting);
				}else if(status == OfflineMapStatus.PAUSE){
					// PAUSE, STOP and ERROR all map to -2, which the adapters render with the
					// paused string rather than with downloadInfo.
					city.status = -2;
					city.downloadInfo = context.getString(R.string.offline_map_city_info_pause);
				}else if(status == OfflineMapStatus.STOP){
					city.status = -2;
					city.downloadInfo = context.getString(R.string.offline_map_city_info_stop);
				}else if(status == OfflineMapStatus.ERROR){
					city.status = -2;
					city.downloadInfo = context.getString(R.string.offline_map_city_info_error);
				}
				offlineMap.refreshViews();
			}else if("com.ruanan.osc.ACTION_OFFLINE_MAP_UPDATE".equals(action)){
				city.status = 2;
				offlineMap.refreshViews();
			}else if("com.ruanan.osc.ACTION_OFFLINE_MAP_DELETE".equals(action)){
				city.status = 1;
				// The city leaves the downloaded list before the redraw, so the downloaded-maps
				// adapter no longer counts it.
				offlineMap.alreadyDownMaps.remove(city);
				offlineMap.refreshViews();
				ToastUtils.showShortToast(offlineMap, R.string.offline_map_city_delete_success);
			}

		}
	}
	
}
