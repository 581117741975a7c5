// Stand-in for the AMap SDK (not served by any registry): a line on the map; it keeps the points
// it was made with and can be removed.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Polyline {
    private final AMap map;
    private final List<LatLng> points;

    public Polyline(AMap map, PolylineOptions options) {
        this.map = map;
        // Drops width, texture and visibility, unlike the SDK.
        points = Collections.unmodifiableList(new ArrayList<LatLng>(options.points));
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void remove() {
        map.removeOverlay(this);
    }
}
