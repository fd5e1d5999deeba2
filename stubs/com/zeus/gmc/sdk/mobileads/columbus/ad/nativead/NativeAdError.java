// Stand-in for the Columbus ad SDK (not served by any registry): why a native ad load failed.
package com.zeus.gmc.sdk.mobileads.columbus.ad.nativead;

public class NativeAdError {
    public static final int NO_FILL = 1001;

    private final int errorCode;
    private final String errorMessage;

    public NativeAdError(int errorCode, String errorMessage) {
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
