package com.telvetec.childwatch;

/**
 * A failure of the app's own logic that the caller must handle (e.g. a server reply that can
 * not be used).
 */
public class AppException extends Exception {

    /**
     * Carries only a message; no cause is chained.
     */
    public AppException(String message) {
        super(message);
    }
}
