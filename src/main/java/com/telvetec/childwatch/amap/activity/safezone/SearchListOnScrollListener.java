/*
 * Hides the keyboard opened for SetSafeZoneActivity's search text whenever the scroll state of the
 * attached list changes; scroll positions in onScroll are ignored.
 */
package com.telvetec.childwatch.amap.activity.safezone;

import android.widget.AbsListView;

public class SearchListOnScrollListener implements AbsListView.OnScrollListener {
    private SetSafeZoneActivity setSafe;

    public SearchListOnScrollListener(SetSafeZoneActivity setSafe){
        this.setSafe = setSafe;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滚动时隐藏键盘
        setSafe.mInputMethod.hideSoftInputFromWindow(setSafe.searchTxt.getWindowToken(), 0);
    }
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
}
