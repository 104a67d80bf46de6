// Stand-in for the Vmax ad SDK's error, which no registry here serves.
package com.vmax.android.ads.exception;

public class VmaxAdError {

    private final int errorCode;
    private final String errorDescription;

    public VmaxAdError(int errorCode, String errorDescription) {
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
