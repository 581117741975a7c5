// Stand-in for the AMap SDK (not served by any registry): a circle on the map (centre and radius
// in metres) that keeps its options and can be moved and resized.
package com.amap.api.maps.model;

public final class Circle {
    private volatile LatLng center;
    private volatile double radius;

    public Circle(CircleOptions options) {
        // Drops stroke, fill and visibility, unlike the SDK.
        center = options.center;
        radius = options.radius;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }
}
