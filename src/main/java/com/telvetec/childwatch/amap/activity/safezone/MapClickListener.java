/*
 * Moves the safe-zone marker to the tapped point and then asks for that point's address. Without a
 * network connection no request is made and the info view shows a load-failure text at once.
 */
package com.telvetec.childwatch.amap.activity.safezone;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.utils.NetUtils;

public class MapClickListener implements AMap.OnMapClickListener
{
    SetSafeZoneActivity setSafeZone;
    MapClickListener(SetSafeZoneActivity setsafezoneactivity)
    {
        super();
        setSafeZone = setsafezoneactivity;
    }

    public void onMapClick(LatLng latlng)
    {
        // The marker is painted first, so curMarker already sits at the tapped point when the
        // address result is matched against it.
        setSafeZone.paintMarker(latlng.latitude, latlng.longitude, null, null);
        if (!NetUtils.isNetConnected(setSafeZone)){
            if (setSafeZone.SZInfoView != null)
            {
                setSafeZone.SZInfoView.setAddress(setSafeZone.getString(R.string.load_address_failed));
            }
        }else{
            if (setSafeZone.SZInfoView != null)
            {
                setSafeZone.SZInfoView.setAddress(setSafeZone.getString(R.string.safezone_no_loading));
            }
            // A tap ends any place-search state before the address request goes out.
            if (setSafeZone.isSearchPlace)
            {
                setSafeZone.setNoSearchPlace();
            }
            setSafeZone.getAddressByMap(new LatLonPoint(latlng.latitude, latlng.longitude));
        }

    }
}
