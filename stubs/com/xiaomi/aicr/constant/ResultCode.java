package com.xiaomi.aicr.constant;

/**
 * Stand-in for the device AI cognition SDK's result codes (the SDK is not served): the status a
 * query answers with.
 */
public enum ResultCode {
    RESULT_OK(0),
    SERVICE_NOT_CONNECTED(-1);

    private final int code;

    ResultCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
