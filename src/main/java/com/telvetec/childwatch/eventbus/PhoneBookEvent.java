/*
 * Event holding just a success flag, set when built and changeable through setIsSucceed.
 */
package com.telvetec.childwatch.eventbus;

public class PhoneBookEvent {

    private boolean isSucceed;

    public PhoneBookEvent(boolean isSucceed) {
        this.isSucceed = isSucceed;
    }

    public boolean isSucceed() {
        return isSucceed;
    }

    public void setIsSucceed(boolean isSucceed) {
        this.isSucceed = isSucceed;
    }
}
