/*
 * Carries a success flag, a mobile id and a text message, all set by the constructor.
 */
package com.telvetec.childwatch.eventbus;

public class MobileEvent {

    private boolean isSucceed;

    private long mobileId;

    private String msg;

    /**
     * msg is stored unchecked, so it may be null or empty; receivers must handle both.
     */
    public MobileEvent(boolean isSucceed, long mobileId, String msg) {
        this.isSucceed = isSucceed;
        this.mobileId = mobileId;
        this.msg = msg;
    }

    public boolean isSucceed() {
        return isSucceed;
    }

    public void setIsSucceed(boolean isSucceed) {
        this.isSucceed = isSucceed;
    }

    public long getMobileId() {
        return mobileId;
    }

    public void setMobileId(long mobileId) {
        this.mobileId = mobileId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
