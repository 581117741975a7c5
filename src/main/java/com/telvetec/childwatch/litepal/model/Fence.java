package com.telvetec.childwatch.litepal.model;

import org.litepal.crud.DataSupport;

/**
 * Stored through LitePal; a safe zone of the current watch: a circle of radius metres around lat/lon.
 */
public class Fence extends DataSupport {
    private String name;
    /**
     * The coordinates are degrees, with lon declared before lat.
     */
    private double lon;
    private double lat;
    /**
     * Whole metres as an int, for example 500 for a 500 m circle around lat/lon.
     */
    private int radius;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }
}
