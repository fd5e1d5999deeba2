// Stand-in for the mediation ad SDK's load error bean (not served by any registry).
package com.xiaomi.miglobaladsdk.internal.bean;

public class AdErrorInfo {
    private final int errorCode;
    private final String errorMsg;

    public AdErrorInfo(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
