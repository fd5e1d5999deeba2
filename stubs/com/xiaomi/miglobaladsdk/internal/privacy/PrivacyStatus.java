// Stand-in for the mediation ad SDK (not served by any registry): the user's privacy status (0 refused, 1 agreed, -1 unknown).
package com.xiaomi.miglobaladsdk.internal.privacy;

public final class PrivacyStatus {
    public static final int UNKNOWN = -1;

    static volatile int status = UNKNOWN;

    private PrivacyStatus() {
    }

    public static int getStatus() {
        return status;
    }

    public static void setStatus(int value) {
        status = value;
    }
}
