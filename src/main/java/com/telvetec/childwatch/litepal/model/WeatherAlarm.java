/*
 * A persistent weather warning: LitePal maps its five fields to columns, and each getter and
 * setter only reads or writes its field, with no checks.
 */
package com.telvetec.childwatch.litepal.model;

import org.litepal.crud.DataSupport;

/**
 * Stored through LitePal; a weather warning at the watch's place.
 */
public class WeatherAlarm extends DataSupport {
    /**
     * level, state and type are bare int codes; this class gives them no range or meaning, and
     * title and txt are stored as given.
     */
    private int level;
    private int state;
    private String title;
    private String txt;
    private int type;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
