/*
 * Carries a success flag with a watch id and a mobile id. The no-argument constructor leaves the
 * flag false and both ids zero, so setters must fill them in.
 */
package com.telvetec.childwatch.eventbus;

public class ChatEvent {

    private boolean isSucceed;

    private long watchId;

    private long mobileId;

    public ChatEvent() {
    }

    /**
     * Values are stored as given, and neither id is checked.
     */
    public ChatEvent(boolean isSucceed, long watchId, long mobileId) {
        this.isSucceed = isSucceed;
        this.watchId = watchId;
        this.mobileId = mobileId;
    }

    public boolean isSucceed() {
        return isSucceed;
    }

    public void setIsSucceed(boolean isSucceed) {
        this.isSucceed = isSucceed;
    }

    public long getWatchId() {
        return watchId;
    }

    public void setWatchId(long watchId) {
        this.watchId = watchId;
    }

    public long getMobileId() {
        return mobileId;
    }

    public void setMobileId(long mobileId) {
        this.mobileId = mobileId;
    }
}
