/*
 * A persistent record of one forecast day: LitePal maps each field to a column, and every getter
 * and setter only copies its value, with no checks. Each numeric status has a text twin (dayStatus
 * with dayStatusTxt, nightStatus with nightStatusTxt), and nothing here keeps the two in step.
 */
package com.telvetec.childwatch.litepal.model;

import org.litepal.crud.DataSupport;

/**
 * Stored through LitePal; one day of the weather forecast at the watch's place.
 */
public class WeatherForecast extends DataSupport {
    /**
     * The day is free text; this class neither parses it nor makes it unique, so two rows can
     * share a day.
     */
    private String day;
    private int dayStatus;
    private int nightStatus;
    /**
     * Nothing enforces tempMin <= tempMax; both are whole numbers exactly as set.
     */
    private int tempMax;
    private int tempMin;
    private int humidity;
    /**
     * windDirection is text while windSpeed and vis are whole numbers; humidity, windDirection,
     * windSpeed and vis have the same names and types as in WeatherLive.
     */
    private String windDirection;
    private int windSpeed;
    private int vis;
    private String dayStatusTxt;
    private String nightStatusTxt;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public int getDayStatus() {
        return dayStatus;
    }

    public void setDayStatus(int dayStatus) {
        this.dayStatus = dayStatus;
    }

    public int getNightStatus() {
        return nightStatus;
    }

    public void setNightStatus(int nightStatus) {
        this.nightStatus = nightStatus;
    }

    public int getTempMax() {
        return tempMax;
    }

    public void setTempMax(int tempMax) {
        this.tempMax = tempMax;
    }

    public int getTempMin() {
        return tempMin;
    }

    public void setTempMin(int tempMin) {
        this.tempMin = tempMin;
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

    public String getDayStatusTxt() {
        return dayStatusTxt;
    }

    public void setDayStatusTxt(String dayStatusTxt) {
        this.dayStatusTxt = dayStatusTxt;
    }

    public String getNightStatusTxt() {
        return nightStatusTxt;
    }

    public void setNightStatusTxt(String nightStatusTxt) {
        this.nightStatusTxt = nightStatusTxt;
    }
}
