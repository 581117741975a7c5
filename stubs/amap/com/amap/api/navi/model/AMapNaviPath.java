// Stand-in for the AMap SDK (not served by any registry): a calculated route: the straight legs
// between its points and their length in metres.
package com.amap.api.navi.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AMapNaviPath {
    private final List<NaviLatLng> coordList;

    public AMapNaviPath(List<NaviLatLng> points) {
        coordList = Collections.unmodifiableList(new ArrayList<NaviLatLng>(points));
    }

    public List<NaviLatLng> getCoordList() {
        return coordList;
    }

    public int getAllLength() {
        double metres = 0;
        for (int i = 1; i < coordList.size(); i++) {
            metres += distance(coordList.get(i - 1), coordList.get(i));
        }
        return (int) Math.round(metres);
    }

    /** Great-circle distance in metres. */
    public static double distance(NaviLatLng a, NaviLatLng b) {
        double lat1 = Math.toRadians(a.getLatitude()), lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1, dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
