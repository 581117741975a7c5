/*
 * A single chat row kept as LitePal columns, filled and read through plain getters and setters
 * before saving or after loading. The boolean flags tell which kind of notice a row is, and lon,
 * lat and childLocation carry a place when one goes with it.
 */
package com.telvetec.childwatch.litepal.model;

import org.litepal.crud.DataSupport;

/**
 * Stored through LitePal; one chat line or system notice (SOS, low power, fence, balance). time is
 * epoch milliseconds; clientType 1 is the watch, 2 and 3 a phone.
 */
public class Chat extends DataSupport {
    /**
     * LitePal uses a field named id as the row's own key.
     */
    private int id;
    private int type;
    private long time;
    private String nickName;
    private String text;
    private long mobileId;
    private long watchId;
    private int clientType;
    private String filePath;
    /**
     * lon and lat default to 0 in a new row until a setter fills them.
     */
    private double lon;
    private double lat;
    private String childLocation;
    private boolean isSOS;
    private boolean isWarn;
    private boolean isBill;
    private boolean isFenceNotice;
    private boolean isRead;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getMobileId() {
        return mobileId;
    }

    public void setMobileId(long mobileId) {
        this.mobileId = mobileId;
    }

    public long getWatchId() {
        return watchId;
    }

    public void setWatchId(long watchId) {
        this.watchId = watchId;
    }

    public int getClientType() {
        return clientType;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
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

    public String getChildLocation() {
        return childLocation;
    }

    public void setChildLocation(String childLocation) {
        this.childLocation = childLocation;
    }

    public boolean isSOS() {
        return isSOS;
    }

    /**
     * The setter names drop the is prefix of their fields, e.g. setSOS writes isSOS.
     */
    public void setSOS(boolean isSOS) {
        this.isSOS = isSOS;
    }

    public boolean isWarn() {
        return isWarn;
    }

    public void setWarn(boolean isWarn) {
        this.isWarn = isWarn;
    }

    public boolean isBill() {
        return isBill;
    }

    public void setBill(boolean isBill) {
        this.isBill = isBill;
    }

    public boolean isFenceNotice() {
        return isFenceNotice;
    }

    public void setFenceNotice(boolean isFenceNotice) {
        this.isFenceNotice = isFenceNotice;
    }

    /**
     * isRead has a getter only; nothing in this class sets it, so a new Chat starts with false.
     */
    public boolean isRead() {
        return isRead;
    }
}
