package com.telvetec.childwatch.litepal.model;

import org.litepal.crud.DataSupport;

/**
 * Stored through LitePal; a class-time lock of the current watch, kept in the order the watch lists them.
 */
public class Lock extends DataSupport {
    /**
     * A disabled lock stays stored together with its days and times.
     */
    private boolean enable;
    private int weekDay;
    /**
     * startTime and endTime are stored as given. Nothing here keeps startTime below endTime.
     */
    private int startTime;
    private int endTime;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(int weekDay) {
        this.weekDay = weekDay;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }
}
