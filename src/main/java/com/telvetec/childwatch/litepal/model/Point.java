/*
 * One track point as a LitePal row: a day key, a time, a position, how it was located and which
 * watch it belongs to.
 */
package com.telvetec.childwatch.litepal.model;

import org.litepal.crud.DataSupport;

/**
 * Stored through LitePal; one history-track point of a watch; date is the day key (createTime / 1000000).
 */
public class Point extends DataSupport {
    /**
     * Integer division drops the last six digits, e.g. 123456789 / 1000000 = 123, so every point
     * whose createTime differs only in those digits shares one key.
     */
    private long date;
    private long time;
    private double lat;
    private double lon;
    private int locationType;
    /**
     * Keeps the points of different watches apart within one table.
     */
    private long watchId;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public int getLocationType() {
        return locationType;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public long getWatchId() {
        return watchId;
    }

    public void setWatchId(long watchId) {
        this.watchId = watchId;
    }
}
