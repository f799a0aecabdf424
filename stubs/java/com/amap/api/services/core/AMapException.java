// Stand-in for the AMap SDK's com.amap.api.services.core.AMapException: an error code of the search and
// location stand-ins (0 = success, the code the callers of this SDK generation compare with).
package com.amap.api.services.core;

public class AMapException extends Exception {

    public static final int CODE_AMAP_SUCCESS = 0;

    private final int errorCode;

    public AMapException() {
        this(CODE_AMAP_SUCCESS, "success");
    }

    public AMapException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
