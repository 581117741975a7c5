/*
 * Holds a single success flag, set in the constructor and changeable later through setIsSucceed.
 */
package com.telvetec.childwatch.eventbus;

public class LockEvent {

    private boolean isSucceed;

    public LockEvent(boolean isSucceed) {
        this.isSucceed = isSucceed;
    }

    public boolean isSucceed() {
        return isSucceed;
    }

    public void setIsSucceed(boolean isSucceed) {
        this.isSucceed = isSucceed;
    }
}
