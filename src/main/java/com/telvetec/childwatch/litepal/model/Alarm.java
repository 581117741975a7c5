package com.telvetec.childwatch.litepal.model;

import org.litepal.crud.DataSupport;

/**
 * Stored through LitePal; one alarm of the current watch, kept in the order the watch lists them.
 */
public class Alarm extends DataSupport {
    /**
     * LitePal stores each private field as a column, so renaming a field changes the table.
     */
    private boolean enable;
    /**
     * weekDay, time and bell are stored as given, and nothing here checks their ranges.
     */
    private int weekDay;
    private int time;
    private int bell;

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

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getBell() {
        return bell;
    }

    public void setBell(int bell) {
        this.bell = bell;
    }
}
