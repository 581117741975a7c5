/*
 * A persistent record of the current weather: LitePal maps each field to a column, and every
 * getter and setter only copies its value, with no checks.
 */
package com.telvetec.childwatch.litepal.model;

import org.litepal.crud.DataSupport;

/**
 * Stored through LitePal; the current weather at the watch's place.
 */
public class WeatherLive extends DataSupport {
    /**
     * A numeric status code with statusTxt as its text; the two are set separately and nothing
     * keeps them matching.
     */
    private int status;
    private int temp;
    private int humidity;
    private String windDirection;
    private int windSpeed;
    private int vis;
    /**
     * aqi is a bare whole number with no range enforced here, and like every int field it reads 0
     * until set.
     */
    private int aqi;
    private String statusTxt;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTemp() {
        return temp;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public int getHumidity() {
        return humidity;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public void setWindDirection(String windDirection) {
        this.windDirection = windDirection;
    }

    public int getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(int windSpeed) {
        this.windSpeed = windSpeed;
    }

    public int getVis() {
        return vis;
    }

    public void setVis(int vis) {
        this.vis = vis;
    }

    public int getAqi() {
        return aqi;
    }

    public void setAqi(int aqi) {
        this.aqi = aqi;
    }

    public String getStatusTxt() {
        return statusTxt;
    }

    public void setStatusTxt(String statusTxt) {
        this.statusTxt = statusTxt;
    }
}
