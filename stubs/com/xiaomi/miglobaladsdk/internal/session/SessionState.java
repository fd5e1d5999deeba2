// Stand-in for the mediation ad SDK (not served by any registry): the type of the current ad session (0 normal, 1 limited).
package com.xiaomi.miglobaladsdk.internal.session;

public final class SessionState {
    private static volatile int sessionType;

    private SessionState() {
    }

    public static int getSessionType() {
        return sessionType;
    }

    public static void setSessionType(int type) {
        sessionType = type;
    }
}
