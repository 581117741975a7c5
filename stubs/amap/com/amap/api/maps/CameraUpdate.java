// Stand-in for the AMap SDK (not served by any registry): one change of the camera (a new target,
// an absolute zoom or a zoom step), applied by AMap.moveCamera / animateCamera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final float zoomDelta;

    CameraUpdate(LatLng target, float zoom, float zoomDelta) {
        this.target = target;
        this.zoom = zoom;
        this.zoomDelta = zoomDelta;
    }

    CameraPosition apply(CameraPosition from, float minZoom, float maxZoom) {
        float z = Float.isNaN(zoom) ? from.zoom + zoomDelta : zoom;
        return new CameraPosition(target != null ? target : from.target, Math.max(minZoom, Math.min(maxZoom, z)));
    }
}
