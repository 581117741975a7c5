/*
 * Carries a success flag and an unbind flag; TabBaseFragment refreshes its drawer bar on any
 * instance, whatever either value is.
 */
package com.telvetec.childwatch.eventbus;

public class WatchEvent {

    private boolean isSucceed;

    private boolean isUnbind;

    public WatchEvent(boolean isSucceed, boolean isUnbind) {
        this.isSucceed = isSucceed;
        this.isUnbind = isUnbind;
    }

    public boolean isSucceed() {
        return isSucceed;
    }

    public void setIsSucceed(boolean isSucceed) {
        this.isSucceed = isSucceed;
    }

    public boolean isUnbind() {
        return isUnbind;
    }

    public void setIsUnbind(boolean unbind) {
        isUnbind = unbind;
    }
}
