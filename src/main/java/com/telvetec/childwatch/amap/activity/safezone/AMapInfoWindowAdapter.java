/*
 * Lets the safe-zone map draw a marker's info window with the view built by
 * SetSafeZoneActivity.getInfoWindowView.
 */
package com.telvetec.childwatch.amap.activity.safezone;

import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;

public class AMapInfoWindowAdapter implements AMap.InfoWindowAdapter
{
    SetSafeZoneActivity mSetSafeZoneActivity;

    AMapInfoWindowAdapter(SetSafeZoneActivity setsafezoneactivity)
    {
        mSetSafeZoneActivity = setsafezoneactivity;
    }

    public View getInfoContents(Marker marker)
    {
        return mSetSafeZoneActivity.getInfoWindowView(marker);
    }

    /**
     * Because getInfoContents returns the same view, the map gets the activity's view from either
     * call.
     */
    public View getInfoWindow(Marker marker)
    {
        return mSetSafeZoneActivity.getInfoWindowView(marker);
    }
}
