// Stand-in for the mediation ad SDK's session bean (not served by any registry).
package com.xiaomi.miglobaladsdk.internal.bean;

public class SessionInfo {
    private final String sessionId;

    public SessionInfo(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
