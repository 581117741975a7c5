/*
 * Callbacks for a reverse-geocode lookup: the address found for a point, or the point and an error
 * code when the lookup fails.
 */
package com.telvetec.childwatch.amap.activity.safezone;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeAddress;

public interface IGeoSearch
{

    public abstract void geoSearch( LatLonPoint latlonpoint,  RegeocodeAddress regeocodeaddress);

    public abstract void geoSearchFail( LatLonPoint latlonpoint, int errorCode);
}
