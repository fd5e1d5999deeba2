// Stand-in for the mediation ad SDK's advertising-id helper (not served by any registry): asks
// Google Play services' AdvertisingIdClient (play-services-ads-identifier) once and keeps the
// answer; without Play services the id stays empty and tracking counts as limited.
package com.xiaomi.utils.internal.gaid;

import android.content.Context;

import app.finder.startup.AppContext;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public final class AdvertisingIdHelper {
    public static final AdvertisingIdHelper instance = new AdvertisingIdHelper();

    private volatile boolean loaded;
    private String gaid = "";
    private boolean limitAdTracking = true;

    public static AdvertisingIdHelper getInstance() {
        return instance;
    }

    public void initAdvertising() {
        load();
    }

    public String getGAId() {
        load();
        return gaid;
    }

    public boolean isLimitAdTrackingEnabled() {
        load();
        return limitAdTracking;
    }

    public boolean isLimitAdTrackingEnabledInInit() {
        return isLimitAdTrackingEnabled();
    }

    private synchronized void load() {
        if (loaded) return;
        loaded = true;
        Context context = AppContext.getContext();
        if (context == null) return;
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            gaid = info.getId() == null ? "" : info.getId();
            limitAdTracking = info.isLimitAdTrackingEnabled();
        } catch (Exception | Error e) {
            gaid = "";
            limitAdTracking = true;
        }
    }
}
