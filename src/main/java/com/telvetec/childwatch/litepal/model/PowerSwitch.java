/*
 * LitePal-persisted record of a watch's scheduled power settings. It holds an id, a flag that
 * enables scheduled power-on and a flag that enables scheduled power-off, plus an int time for
 * each. The fields are exposed only through getters and setters.
 */
package com.telvetec.childwatch.litepal.model;

import org.litepal.crud.DataSupport;

public class PowerSwitch extends DataSupport {
    private int id;
    private boolean openEnable;  //开机启动状态
    private boolean closeEnable; //关机启动状态
    /**
     * Both times are plain ints, and nothing in this class checks their range or format.
     */
    private int openTime;        //开机时间
    private int closeTime;       //关机时间

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isOpenEnable() {
        return openEnable;
    }

    public void setOpenEnable(boolean openEnable) {
        this.openEnable = openEnable;
    }

    public boolean isCloseEnable() {
        return closeEnable;
    }

    public void setCloseEnable(boolean closeEnable) {
        this.closeEnable = closeEnable;
    }

    public int getOpenTime() {
        return openTime;
    }

    public void setOpenTime(int openTime) {
        this.openTime = openTime;
    }

    public int getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(int closeTime) {
        this.closeTime = closeTime;
    }
}
