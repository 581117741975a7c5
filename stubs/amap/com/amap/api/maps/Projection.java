// Stand-in for the AMap SDK (not served by any registry): turns coordinates into view pixels and
// back, linearly around the camera target (256 px for 360 degrees at zoom 0, doubling per level).
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    static double pixelsPerDegree(float zoom) {
        return 256 * Math.pow(2, zoom) / 360;
    }

    /**
     * Latitude maps linearly here, not by Mercator as in the SDK.
     */
    public Point toScreenLocation(LatLng latLng) {
        double k = pixelsPerDegree(camera.zoom);
        return new Point((int) Math.round(width / 2.0 + (latLng.longitude - camera.target.longitude) * k),
                (int) Math.round(height / 2.0 - (latLng.latitude - camera.target.latitude) * k));
    }

    public LatLng fromScreenLocation(Point point) {
        double k = pixelsPerDegree(camera.zoom);
        return new LatLng(camera.target.latitude - (point.y - height / 2.0) / k,
                camera.target.longitude + (point.x - width / 2.0) / k);
    }
}
