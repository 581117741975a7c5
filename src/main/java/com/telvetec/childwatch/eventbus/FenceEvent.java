/*
 * Posted with a single success flag, set at construction and changeable through setIsSucceed.
 */
package com.telvetec.childwatch.eventbus;

public class FenceEvent {

    private boolean isSucceed;

    public FenceEvent(boolean isSucceed) {
        this.isSucceed = isSucceed;
    }

    public boolean isSucceed() {
        return isSucceed;
    }

    public void setIsSucceed(boolean isSucceed) {
        this.isSucceed = isSucceed;
    }
}
