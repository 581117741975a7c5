/*
 * Timer task that aborts a map-cache clear. On the timer thread it stops the timer and interrupts
 * the clearing thread. It then posts the UI half, which closes the dialog, shows a timeout toast
 * and rebuilds the offline map manager.
 */
package com.telvetec.childwatch.activity.menu.offlinemap;

import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ClearTask extends TimerTask{
	OfflineMapActivity mapActivity;
	ClearTask(OfflineMapActivity mapActivity){
		this.mapActivity = mapActivity;
	}
	@Override
	public void run() {

		// Read once: the clearing thread may null the field at the same moment.
		Timer timer = mapActivity.mTimer;
		if(timer != null){
			timer.cancel();
		}
		if(mapActivity.idThread != null && mapActivity.idThread.isAlive()){
			mapActivity.idThread.interrupt();
		}

		// Dialog, toast and manager rebuild go through mHandler because they touch the activity's
		// views, which a timer thread must not do.
		mapActivity.mHandler.post(new TimeoutUiRun(this));
	}
	class TimeoutUiRun implements Runnable{

		ClearTask mTask;
		TimeoutUiRun(ClearTask task){
			this.mTask = task;
		}
		@Override
		public void run() {
			mTask.mapActivity.dismissDialog();
			ToastUtils.showShortToast(mTask.mapActivity, R.string.clear_cache_map_timeout);
			mTask.mapActivity.offlineMapManager = new OfflineMapManager(mTask.mapActivity,null);
			mTask.mapActivity.offlineMapInit();
		}
		
	}

}
