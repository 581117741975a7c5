/*
 * Holds one success flag, set when created and changeable later via setIsSucceed.
 */
package com.telvetec.childwatch.eventbus;

public class VolumeEvent {

    private boolean isSucceed;

    public VolumeEvent(boolean isSucceed) {
        this.isSucceed = isSucceed;
    }

    public boolean isSucceed() {
        return isSucceed;
    }

    public void setIsSucceed(boolean isSucceed) {
        this.isSucceed = isSucceed;
    }
}
