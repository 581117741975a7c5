// Stand-in for the AMap SDK (not served by any registry): a marker on the map; it keeps its
// options, can be moved, retitled and removed, and shows its info window through the map.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Marker {
    private final AMap map;
    private volatile LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private Object object;
    private float rotateAngle;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        // Anchor is dropped and rotation only kept, whereas the SDK draws both.
        position = options.position;
        icon = options.icon;
        title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public void destroy() {
        map.removeOverlay(this);
    }
}
