/*
 * Declares the callbacks a tool bar uses to start location and show a loading popup.
 */
package com.telvetec.childwatch.view.listener;

public interface ITrackViewToolsBarListener {

    /**
     * 定位类型 ，点击或者强制定位
     */
    public void location(int code);

    /**
     * 开始定位时加载弹窗
     */
    public void loadPopup(int code);


}
