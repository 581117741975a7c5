package com.telvetec.childwatch.view.tab;

import android.view.View;

/**
 * Receives a tab click with the tab's position and the clicked view's id.
 */
public interface ITabClickListener {

	/**
	 * 按钮点击的监听
	 */
	public void tabClick(View v, int position, int tagId);

}
