/*
 * When a search result is tapped, takes the poi at that position in the activity's pois list,
 * closes the search view and the keyboard, restores the title bar and places a marker titled with
 * that result.
 */
package com.telvetec.childwatch.amap.activity.safezone;

import android.view.View;
import android.widget.AdapterView;

public class ItemClickListener implements android.widget.AdapterView.OnItemClickListener
{

    public void onItemClick(AdapterView adapterview, View view, int position, long l)
    {
        poi poiInfo = zActivity.pois.get(position);
        zActivity.showOrHideSearch(false);
        zActivity.TitleBarView();
        zActivity.mInputMethod.hideSoftInputFromWindow(zActivity.searchTxt.getWindowToken(), 0);
        zActivity.paintMarker(poiInfo.lat, poiInfo.Lng, poiInfo.mTitle, null);
    }
    SetSafeZoneActivity zActivity;
    ItemClickListener(SetSafeZoneActivity setsafezoneactivity)
    {
        super();
        zActivity = setsafezoneactivity;
    }
}
