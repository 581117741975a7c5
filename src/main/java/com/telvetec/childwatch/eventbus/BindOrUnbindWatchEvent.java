/*
 * Carries a success flag; TabBaseFragment refreshes its drawer bar on any instance without reading
 * it.
 */
package com.telvetec.childwatch.eventbus;

public class BindOrUnbindWatchEvent {

    private boolean isSucceed;

    public BindOrUnbindWatchEvent(boolean isSucceed) {
        this.isSucceed = isSucceed;
    }

    public boolean isSucceed() {
        return isSucceed;
    }

    public void setIsSucceed(boolean isSucceed) {
        this.isSucceed = isSucceed;
    }
}
