// Stand-in for the AMap SDK (not served by any registry): where navigation has the phone now.
package com.amap.api.navi.model;

public class AMapNaviLocation {
    private final NaviLatLng coord;
    private final long time;

    public AMapNaviLocation(NaviLatLng coord, long time) {
        this.coord = coord;
        this.time = time;
    }

    @Override
    public String toString() {
        return "coord=" + coord + ", time=" + time;
    }
}
