// Stand-in for the AMap SDK (not served by any registry): navigation progress: metres left to the
// destination.
package com.amap.api.navi.model;

public class NaviInfo {
    private final int pathRetainDistance;

    public NaviInfo(int pathRetainDistance) {
        this.pathRetainDistance = pathRetainDistance;
    }

    public int getPathRetainDistance() {
        return pathRetainDistance;
    }

    @Override
    public String toString() {
        return "pathRetainDistance=" + pathRetainDistance;
    }
}
