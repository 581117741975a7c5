/*
 * A persistent record of one watch: LitePal maps each private field to a column of the watch
 * table, and the getters and setters only read or write their field. No setter checks its value,
 * so the volume range and status codes described on the class are kept only by the callers that
 * fill it. A row changes in the database only when the record is saved through DataSupport.
 */
package com.telvetec.childwatch.litepal.model;

import org.litepal.crud.DataSupport;

/**
 * Stored through LitePal; row 1 is the currently logged-in watch, the other rows the bound watches.
 * watchId is the watch's id at the watch service; status 1 is online; volume runs 0..7.
 */
public class Watch extends DataSupport {
    /**
     * The local row id that LitePal assigns, separate from watchId; the logged-in watch is the row
     * whose id is 1.
     */
    private int id;
    private long watchId;
    private String nickName;
    /**
     * number, imsi and imei are held as long, so they hold digits only and a leading zero is not
     * kept.
     */
    private long number;
    private long imsi;
    private long imei;
    private int locationType;
    /**
     * Plain degrees with no conversion here; lat and lon have separate setters, so a caller moving
     * the watch must set both before saving.
     */
    private double lon;
    private double lat;
    /**
     * Text of the place, kept apart from lat and lon; nothing in this class keeps it matching
     * them.
     */
    private String location;
    private int battery;
    private int age;
    private int grade;
    private String avatar;
    private int gender;
    private int height;
    private int weight;
    private int loveCount;
    private int status;
    /**
     * The setter does not clamp, so a value outside 0..7 is stored as it is.
     */
    private int volume;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getWatchId() {
        return watchId;
    }

    public void setWatchId(long watchId) {
        this.watchId = watchId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public long getNumber() {
        return number;
    }

    public void setNumber(long number) {
        this.number = number;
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

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getLoveCount() {
        return loveCount;
    }

    public void setLoveCount(int loveCount) {
        this.loveCount = loveCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }
}
