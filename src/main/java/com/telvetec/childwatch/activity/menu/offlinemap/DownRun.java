/*
 * Starts the download of the city at the head of MyApp.getcitys() through
 * OfflineMapService.downloadMap, and does nothing when that list is empty.
 */
package com.telvetec.childwatch.activity.menu.offlinemap;

import com.telvetec.childwatch.MyApp;

public class DownRun implements Runnable{
	OfflineMapService mapServier = null;
	
	DownRun(OfflineMapService mapServier){
		this.mapServier = mapServier;
	}
	@Override
	public void run() {
		if (MyApp.getcitys().size() > 0) {
			cityBean city = MyApp.getcitys().get(0);
			mapServier.downloadMap(city.code,city.cName);
		}
	}
	
}
