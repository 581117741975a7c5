package com.telvetec.childwatch.eventbus;

/**
 * The phone's own position (a LatLng) for the map to show.
 */
public class MyLocationEvent {

    private Object obj;

    public MyLocationEvent(Object obj) {
        this.obj = obj;
    }

    /**
     * Typed as Object, so receivers must cast it to LatLng themselves.
     */
    public Object getObj() {
        return obj;
    }
}
