// Stand-in for the mediation ad SDK's ad render result (not served by any registry).
package com.xiaomi.miglobaladsdk.internal.bean;

public class RenderResult {
    private final String renderType;
    private final String reason;
    private final String errorMsg;

    public RenderResult(String renderType, String reason, String errorMsg) {
        this.renderType = renderType;
        this.reason = reason;
        this.errorMsg = errorMsg;
    }

    public String getRenderType() {
        return renderType;
    }

    public String getReason() {
        return reason;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
