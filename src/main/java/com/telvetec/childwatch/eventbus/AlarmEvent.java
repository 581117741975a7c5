/*
 * Event whose only content is a success flag, set in the constructor and changeable through
 * setIsSucceed.
 */
package com.telvetec.childwatch.eventbus;

public class AlarmEvent {

    private boolean isSucceed;

    public AlarmEvent(boolean isSucceed) {
        this.isSucceed = isSucceed;
    }

    public boolean isSucceed() {
        return isSucceed;
    }

    public void setIsSucceed(boolean isSucceed) {
        this.isSucceed = isSucceed;
    }
}
