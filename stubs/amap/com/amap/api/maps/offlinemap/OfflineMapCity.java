// Stand-in for the AMap SDK (not served by any registry): one city of the offline-map list (name,
// city code, size in bytes, data version), read from the stand-in's cities.txt.
package com.amap.api.maps.offlinemap;

public class OfflineMapCity {
    private final String city;
    private final String code;
    private final long size;
    final String version;

    OfflineMapCity(String city, String code, long size, String version) {
        this.city = city;
        this.code = code;
        this.size = size;
        this.version = version;
    }

    public String getCity() {
        return city;
    }

    public String getCode() {
        return code;
    }

    public long getSize() {
        return size;
    }

    /** The stand-in's own look-up (also used by AMapLocation): the listed city of that name or code. */
    public static OfflineMapCity byNameOrCode(String nameOrCode) {
        for (OfflineMapProvince province : OfflineMapProvince.all()) {
            for (OfflineMapCity c : province.getCityList()) {
                if (c.city.equals(nameOrCode) || c.code.equals(nameOrCode)) {
                    return c;
                }
            }
        }
        return null;
    }
}
