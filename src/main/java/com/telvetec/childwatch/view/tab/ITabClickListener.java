package com.telvetec.childwatch.view.tab;

import android.view.View;

/**
 * Receives a tab click with the two button resources for that tab.
 */
public interface ITabClickListener {

	/**
	 * 按钮点击的监听
	 */
	public void tabClick(View v, int onc_btn_res, int two_btn_res);

}
