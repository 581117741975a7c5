/*
 * Holds one city's code and name and, when run, asks the listener's service to download that map;
 * the download listener posts it to chain the next queued city.
 */
package com.telvetec.childwatch.activity.menu.offlinemap;

public class CodeDownRun implements Runnable{
	
	MJOfflineMapDownloadListener listener;
	String code;
	String cName;
	CodeDownRun(MJOfflineMapDownloadListener listener,String code,String cName){
		this.listener = listener;
		this.code = code;
		this.cName = cName;
	}
	@Override
	public void run() {
		listener.mMapService.downloadMap(code, cName);
	}
	
}
