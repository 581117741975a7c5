/*
 * Carries a success flag with a QR code string.
 */
package com.telvetec.childwatch.eventbus;

public class QrCodeEvent {

    private boolean isSucceed;

    private String qrCode;

    /**
     * The code string is stored as passed, with no check that it is present when the flag is true.
     */
    public QrCodeEvent(boolean isSucceed, String qrCode) {
        this.isSucceed = isSucceed;
        this.qrCode = qrCode;
    }

    public boolean isSucceed() {
        return isSucceed;
    }

    public void setIsSucceed(boolean isSucceed) {
        this.isSucceed = isSucceed;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }
}
