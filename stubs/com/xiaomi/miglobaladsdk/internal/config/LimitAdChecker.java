// Stand-in for the mediation ad SDK (not served by any registry): whether the user limits ad tracking.
package com.xiaomi.miglobaladsdk.internal.config;

import com.xiaomi.utils.internal.gaid.AdvertisingIdHelper;

public final class LimitAdChecker {
    private LimitAdChecker() {
    }

    public static boolean isLimitAd() {
        return AdvertisingIdHelper.getInstance().isLimitAdTrackingEnabled();
    }
}
