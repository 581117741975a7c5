/*
 * Holds a guardian's name, phone number and family roles as LitePal columns, read and set through
 * plain accessors.
 */
package com.telvetec.childwatch.litepal.model;

import org.litepal.crud.DataSupport;

/**
 * Stored through LitePal; a guardian of the current watch, identified by the guardian's mobileId.
 */
public class FamilyMember extends DataSupport {
    private long mobileId;
    private String nickName;
    /**
     * Kept as a long, so a leading zero or plus sign in the dialled form is lost, e.g. 0123
     * becomes 123.
     */
    private long number;
    /**
     * The three role flags are independent; nothing in this class ties them together or requires
     * exactly one admin.
     */
    private boolean isAdmin;
    private boolean isFather;
    private boolean isMother;

    public long getMobileId() {
        return mobileId;
    }

    public void setMobileId(long mobileId) {
        this.mobileId = mobileId;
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

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    public boolean isFather() {
        return isFather;
    }

    public void setFather(boolean isFather) {
        this.isFather = isFather;
    }

    public boolean isMother() {
        return isMother;
    }

    public void setMother(boolean isMother) {
        this.isMother = isMother;
    }
}
