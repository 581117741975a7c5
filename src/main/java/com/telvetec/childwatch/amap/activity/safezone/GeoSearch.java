/*
 * Receives reverse-geocode results for SetSafeZoneActivity and writes the address, or a failure
 * message, into its SZInfoView. Nothing changes while the activity has no current marker.
 */
package com.telvetec.childwatch.amap.activity.safezone;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.telvetec.childwatch.R;

public class GeoSearch implements IGeoSearch {

    SetSafeZoneActivity mSetSafeZoneActivity;

    public GeoSearch(SetSafeZoneActivity setsafezoneactivity) {
        mSetSafeZoneActivity = setsafezoneactivity;
    }

    public void geoSearchFail(LatLonPoint latlonpoint, int errorCode) {
        if (mSetSafeZoneActivity.curMarker != null) {
            LatLonPoint markerPoint = new LatLonPoint(mSetSafeZoneActivity.curMarker.getPosition().latitude, mSetSafeZoneActivity.curMarker.getPosition().longitude);
            // A failure is shown only when it has no point or its point equals the current
            // marker's position, so a late failure for an earlier tap does not overwrite the text
            // for a newer one.
            if (latlonpoint == null || markerPoint.equals(latlonpoint)) {
                // Code -1 shows the network_error_retry string; every other code shows
                // error_search_failed.
                if (errorCode == -1){
                    if (mSetSafeZoneActivity.SZInfoView != null){
                    mSetSafeZoneActivity.SZInfoView.setAddress(mSetSafeZoneActivity.getString(R.string.network_error_retry));

                    }
                }else{
                    if (mSetSafeZoneActivity.SZInfoView != null){
                        mSetSafeZoneActivity.SZInfoView.setAddress(mSetSafeZoneActivity.getString(R.string.error_search_failed));
                    }
                }
            }
        }
    }

    public void geoSearch( LatLonPoint latlonpoint,  RegeocodeAddress regeocodeaddress) {
        if (mSetSafeZoneActivity.curMarker != null) {
            String formatAddress = regeocodeaddress.getFormatAddress();
            String province = regeocodeaddress.getProvince();
            // The province is stripped only when the formatted address is longer than it, so an
            // address that is just the province stays whole; province ABC with address ABCDef
            // becomes Def.
            if (province != null && province.length() > 0 && formatAddress != null && formatAddress.length() > 0 && formatAddress.length() > province.length())
                formatAddress = formatAddress.replaceFirst(province, "");
            if (mSetSafeZoneActivity.SZInfoView != null) {
                // mAddress is set only when the info view exists, together with the shown text.
                mSetSafeZoneActivity.mAddress = formatAddress;
                mSetSafeZoneActivity.SZInfoView.setAddress(formatAddress);

            }
        }
    }

}
