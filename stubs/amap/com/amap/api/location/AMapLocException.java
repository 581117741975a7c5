// Stand-in for the AMap SDK (not served by any registry): the outcome of a fix: code 0 for a good
// fix, else a code and its message.
package com.amap.api.location;

public class AMapLocException {
    public static final int ERROR_CODE_FAILURE_LOCATION = 1;

    private final int errorCode;
    private final String errorMessage;

    public AMapLocException(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
