/*
 * Declares the camera operations a map screen must provide: refreshing, moving and toggling size.
 */
package com.telvetec.childwatch.view;

public interface IMapCamera {
	// 更新摄像机
	public void onCameraUpdate();
	
	// 移动地图
	public void moveCamera(float x, float y,int time);
	
	// 最大或最小化界面
	public void MaxOrMin();
}
