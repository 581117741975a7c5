// Stand-in for the AMap SDK (not served by any registry): the older form of navigation progress:
// metres left to the destination.
package com.amap.api.navi.model;

public class AMapNaviInfo {
    private final int pathRemainDistance;

    public AMapNaviInfo(int pathRemainDistance) {
        this.pathRemainDistance = pathRemainDistance;
    }

    @Override
    public String toString() {
        return "pathRemainDistance=" + pathRemainDistance;
    }
}
