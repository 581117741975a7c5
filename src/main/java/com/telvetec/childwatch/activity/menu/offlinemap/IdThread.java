/*
 * Clears all offline maps away from the UI thread. It shows a progress dialog, stops downloads,
 * empties the pending city list, deletes the map directory and disarms mTimer. It then closes the
 * dialog and sends a local logout broadcast. Dialog and broadcast steps are posted to mHandler;
 * everything else runs on this thread.
 */
package com.telvetec.childwatch.activity.menu.offlinemap;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.telvetec.childwatch.MyApp;
import com.telvetec.childwatch.utils.FileUtils;
import com.telvetec.childwatch.utils.PathUtils;

import java.util.List;

public class IdThread implements Runnable{
	OfflineMapActivity mapActivity;
	public final static String INTENT_ACTION_LOGOUT = "com.ruanan.oa.osc.LOGOUT";
	IdThread(OfflineMapActivity mapActivity){
		this.mapActivity = mapActivity;
	}
	@Override
	public void run() {
		try{
			mapActivity.mHandler.post(new ShowDialogRun(this));
			mapActivity.stopDown();
			if(MyApp.getcitys() != null && MyApp.getcitys().size() > 0){
				MyApp.getcitys().clear();
			}
			List<OfflineMapCity> mCitys = mapActivity.offlineMapManager.getDownloadOfflineMapCityList();
			if(mCitys != null && mCitys.size() >0){
				// The pause happens only when downloaded cities exist. An interrupt from ClearTask
				// here raises InterruptedException, which skips the deletion and the logout
				// broadcast.
				Thread.sleep(5000);
			}
			FileUtils.romoveFileOrDir(PathUtils.getInstance(MyApp.context()).getMapPath(MyApp.context()).getPath());
			// Cancelling mTimer stops any task still pending on it, so a timeout cannot follow a
			// completed clear.
			if(mapActivity.mTimer != null){
				mapActivity.mTimer.cancel();
				mapActivity.mTimer = null;
			}
			mapActivity.mHandler.post(new killThread(this));

		}catch(Exception e){
		}
	}
	class ShowDialogRun implements Runnable{
		IdThread mThread;
		ShowDialogRun(IdThread mThread){
			this.mThread = mThread;
		}
		@Override
		public void run() {
			mThread.mapActivity.showDialog();
		}
	}
	
	class killThread implements Runnable{
		IdThread mThread;
		killThread(IdThread mThread){
			this.mThread = mThread;
		}
		@Override
		public void run() {
			try{
				mThread.mapActivity.dismissDialog();
				Intent intent1 = new Intent(INTENT_ACTION_LOGOUT);  
				LocalBroadcastManager.getInstance(mThread.mapActivity).sendBroadcast(intent1); 
			}catch(Exception e){
			}
		}
	}

}
