/*
 * Wraps one success flag, given to the constructor and changeable later through setIsSucceed.
 */
package com.telvetec.childwatch.eventbus;

public class SOSClickEvent {

    private boolean isSucceed;

    public SOSClickEvent(boolean isSucceed) {
        this.isSucceed = isSucceed;
    }

    public boolean isSucceed() {
        return isSucceed;
    }

    public void setIsSucceed(boolean isSucceed) {
        this.isSucceed = isSucceed;
    }
}
