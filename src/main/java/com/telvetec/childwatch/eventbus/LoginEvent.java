package com.telvetec.childwatch.eventbus;

/**
 * Outcome of a login reply (type 19) and the service's message.
 */
public class LoginEvent {

    private boolean isSucceed;

    private String msg;

    /**
     * Set once at construction, and nothing changes the outcome after the event is posted.
     */
    public LoginEvent(boolean isSucceed, String msg) {
        this.isSucceed = isSucceed;
        this.msg = msg;
    }

    public boolean isSucceed() {
        return isSucceed;
    }

    public String getMsg() {
        return msg;
    }
}
