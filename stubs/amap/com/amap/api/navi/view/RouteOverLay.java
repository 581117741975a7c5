// Stand-in for the AMap SDK (not served by any registry): draws a calculated route on an AMap as
// one polyline through its points.
package com.amap.api.navi.view;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

public class RouteOverLay {
    private final AMap map;
    private AMapNaviPath path;
    private Polyline line;

    public RouteOverLay(AMap map, AMapNaviPath path) {
        this.map = map;
        this.path = path;
    }

    public void setRouteInfo(AMapNaviPath path) {
        this.path = path;
    }

    /** Replaces the line this overlay drew before, if any. */
    public void addToMap() {
        removeFromMap();
        if (path != null) {
            PolylineOptions options = new PolylineOptions();
            for (NaviLatLng p : path.getCoordList()) {
                options.add(new LatLng(p.getLatitude(), p.getLongitude(), false));
            }
            line = map.addPolyline(options);
        }
    }

    private void removeFromMap() {
        if (line != null) {
            line.remove();
            line = null;
        }
    }
}
