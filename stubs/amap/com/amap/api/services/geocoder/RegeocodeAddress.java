// Stand-in for the AMap SDK (not served by any registry): the address found for a point.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String formatAddress;
    private final String province;

    public RegeocodeAddress(String formatAddress, String province) {
        this.formatAddress = formatAddress;
        this.province = province;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getProvince() {
        return province;
    }
}
