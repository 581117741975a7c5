/*
 * Click handler bound to one tab id: it selects that tab in its TabViewGroup first, then passes
 * view, tab id and view id to any registered tab listener.
 */
package com.telvetec.childwatch.view.tab;

import android.view.View;

public class TabOneClickListener implements View.OnClickListener {
	TabViewGroup mViewGroup;
	private int tabId;

	public TabOneClickListener(TabViewGroup viewGroup, int tabId) {
		this.mViewGroup = viewGroup;
		this.tabId = tabId;
	}

	@Override
	public void onClick(View v) {
		mViewGroup.setTabOneViewSelected(tabId);
		if (mViewGroup.tabClickListener != null) {
			mViewGroup.tabClickListener.tabClick(v, tabId, v.getId());
		}

	}

}
