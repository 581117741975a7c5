package com.telvetec.childwatch.eventbus;

/**
 * Outcome of submitting the SMS verification code (type 51) and the service's message.
 */
public class SubmitVerificationEvent {

    private boolean isSucceed;

    private String msg;

    /**
     * isSucceed false marks a failed submission, and msg is kept as the service gave it.
     */
    public SubmitVerificationEvent(boolean isSucceed, String msg) {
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
