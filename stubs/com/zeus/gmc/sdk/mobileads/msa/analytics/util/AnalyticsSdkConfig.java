// Stand-in for the ad SDK's analytics config (not served by any registry).
package com.zeus.gmc.sdk.mobileads.msa.analytics.util;

public final class AnalyticsSdkConfig {
    public static volatile boolean debug;

    private AnalyticsSdkConfig() {
    }

    public static void setDebug(boolean on) {
        debug = on;
    }
}
