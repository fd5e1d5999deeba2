// Stand-in for the mediation ad SDK (not served by any registry): reads the stored privacy consent at init.
package com.xiaomi.miglobaladsdk.internal.privacy;

public final class PrivacyInitializer {
    private PrivacyInitializer() {
    }

    public static void init() {
        PrivacyStatus.status = PrivacyStatus.UNKNOWN;
    }
}
