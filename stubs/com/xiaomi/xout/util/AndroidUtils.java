package com.xiaomi.xout.util;

import android.content.Context;

import miuix.core.util.SystemProperties;

/**
 * Stand-in for the xout ad SDK's AndroidUtils, which no registry serves: the device's region is
 * MIUI's region property, or the context's locale country where that property is unset.
 */
public final class AndroidUtils {

    private AndroidUtils() {
    }

    public static boolean isRegionRU(Context context) {
        String region = SystemProperties.get("ro.miui.region");
        if (region == null || region.isEmpty()) {
            region = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        }
        return "RU".equalsIgnoreCase(region);
    }
}
