/*
 * One phone book entry as a LitePal row: a nickname, the number as a long, and two flags marking
 * the entry as father or mother.
 */
package com.telvetec.childwatch.litepal.model;

import org.litepal.crud.DataSupport;

/**
 * Stored through LitePal; a number in the current watch's phone book.
 */
public class PhoneBook extends DataSupport {
    private String nickName;
    /**
     * A long drops leading zeros, e.g. 0123 is kept as 123.
     */
    private long number;
    private boolean isFather;
    private boolean isMother;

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
