package com.telvetec.childwatch.eventbus;

/**
 * The verification code found in a newly received SMS.
 */
public class SMSEvent {

    private String code;

    /**
     * Holds only the extracted code, not the whole message text.
     */
    public SMSEvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
