/*
 * Only payload is a success flag, passed to the constructor and changeable through setIsSucceed.
 */
package com.telvetec.childwatch.eventbus;

public class SystemSettingEvent {

    private boolean isSucceed;

    public SystemSettingEvent(boolean isSucceed) {
        this.isSucceed = isSucceed;
    }

    public boolean isSucceed() {
        return isSucceed;
    }

    public void setIsSucceed(boolean isSucceed) {
        this.isSucceed = isSucceed;
    }
}
