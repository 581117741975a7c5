/*
 * One phone as a LitePal row: its id at the service, its number and nickname, its IMSI and IMEI,
 * its last known position with how that position was found, and whether it is an admin.
 */
package com.telvetec.childwatch.litepal.model;

import org.litepal.crud.DataSupport;

/**
 * Stored through LitePal; row 1 is this phone, mobileId its id at the watch service.
 */
public class Mobile extends DataSupport {
    private long mobileId;
    /**
     * A long, so a leading zero or plus sign in the dialled form is lost.
     */
    private long number;
    private String nickName;
    /**
     * imsi and imei are longs, so the 0 that BaseApplication.PhoneUtils returns for an unreadable
     * value fits directly.
     */
    private long imsi;
    private long imei;
    private int locationType;
    /**
     * lon and lat stay 0 in a new row until a setter fills them.
     */
    private double lon;
    private double lat;
    /**
     * A text form of the place, kept beside lon and lat; this class does not derive one from the
     * other.
     */
    private String location;
    private boolean isAdmin;

    public long getMobileId() {
        return mobileId;
    }

    public void setMobileId(long mobileId) {
        this.mobileId = mobileId;
    }

    public long getNumber() {
        return number;
    }

    public void setNumber(long number) {
        this.number = number;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public long getImsi() {
        return imsi;
    }

    public void setImsi(long imsi) {
        this.imsi = imsi;
    }

    public long getImei() {
        return imei;
    }

    public void setImei(long imei) {
        this.imei = imei;
    }

    public int getLocationType() {
        return locationType;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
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

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }
}
