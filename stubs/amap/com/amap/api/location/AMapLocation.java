// Stand-in for the AMap SDK (not served by any registry): a host Location with the AMap extras: its
// outcome (getAMapException) and the city it lies in, as the host's Geocoder named it, with that
// city's code from the stand-in's city list (null when the city is not in it).
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

import com.amap.api.maps.offlinemap.OfflineMapCity;

public class AMapLocation extends Location {
    private final AMapLocException exception;
    private String city;
    private String cityCode;
    private String address;

    AMapLocation(Location location, Address where) {
        super(location);
        exception = new AMapLocException(0, "success");
        if (where != null) {
            city = where.getLocality();
            OfflineMapCity known = OfflineMapCity.byNameOrCode(city);
            cityCode = known == null ? null : known.getCode();
            address = where.getMaxAddressLineIndex() >= 0 ? where.getAddressLine(0) : null;
        }
    }

    AMapLocation(String provider, AMapLocException exception) {
        super(provider);
        this.exception = exception;
    }

    public AMapLocException getAMapException() {
        return exception;
    }

    public String getCityCode() {
        return cityCode;
    }

    @Override
    public String toString() {
        return super.toString() + " city=" + city + " cityCode=" + cityCode + " address=" + address
                + " errorCode=" + exception.getErrorCode();
    }
}
