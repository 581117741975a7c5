package com.telvetec.childwatch.eventbus;

/**
 * Outcome of inviting a family member to bind (type 54) and the service's message.
 */
public class InviteBindEvent {

    private boolean isSucceed;

    private String msg;

    /**
     * Both fields are set once here, and msg is stored as given without a null check.
     */
    public InviteBindEvent(boolean isSucceed, String msg) {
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
