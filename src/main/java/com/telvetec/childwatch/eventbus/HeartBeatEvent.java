package com.telvetec.childwatch.eventbus;

/**
 * The current watch's new position from a location push (type 1); 0,0 when the fix failed.
 */
public class HeartBeatEvent {

    private double lat;

    private double lon;

    /**
     * A real fix at exactly 0,0 cannot be told apart from a failed one.
     */
    public HeartBeatEvent(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
