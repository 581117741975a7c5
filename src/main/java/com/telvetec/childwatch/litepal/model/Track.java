/*
 * LitePal-persisted record that pairs an int date with a list of Point entries and a status flag.
 * The status flag starts as true on every newly constructed instance until it is set otherwise.
 */
package com.telvetec.childwatch.litepal.model;

import java.util.List;

import org.litepal.crud.DataSupport;

public class Track extends DataSupport {
    private int date;
    private List<Point> point;

    private boolean status = true;//默认是true

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public List<Point> getPoint() {
        return point;
    }

    public void setPoint(List<Point> point) {
        this.point = point;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
