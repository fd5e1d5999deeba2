// Stand-in for the mediation ad SDK (not served by any registry): whether a cloud config is stored. There is no config
// server, so none ever is.
package com.xiaomi.miglobaladsdk.internal.config;

public final class ConfigStore {
    private ConfigStore() {
    }

    public static boolean isConfigReady() {
        return false;
    }

    public static boolean hasConfig() {
        return false;
    }

    public static void clearStore() {
    }
}
