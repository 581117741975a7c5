/*
 * Success flag is its only payload, set at construction and changeable through setIsSucceed.
 */
package com.telvetec.childwatch.eventbus;

public class PowerSwitchEvent {

    private boolean isSucceed;

    public PowerSwitchEvent(boolean isSucceed) {
        this.isSucceed = isSucceed;
    }

    public boolean isSucceed() {
        return isSucceed;
    }

    public void setIsSucceed(boolean isSucceed) {
        this.isSucceed = isSucceed;
    }
}
