// Stand-in for the mediation ad SDK's cloud config client (not served by any registry). There is
// no config server: each request answers at once that the config could not be fetched, so the
// SDK keeps the offline config it was given.
package com.xiaomi.miglobaladsdk.config.mediationconfig;

import android.content.Context;

public final class MediationConfigServer {
    private final OnGetConfigListener listener;
    public boolean styleServer;
    public String styleVersion;
    public long lastRequestTime;

    public MediationConfigServer(Context context, int mediationSdkVersion, String[] configTypes,
                                 String mediationVersion, OnGetConfigListener listener) {
        this.listener = listener;
    }

    public void setIsStyleServer(boolean styleServer, String styleVersion) {
        this.styleServer = styleServer;
        this.styleVersion = styleVersion;
    }

    public void resetTime() {
        lastRequestTime = 0;
    }

    public void doRequest(boolean isThirdSdk) {
        lastRequestTime = System.currentTimeMillis();
        listener.onGetConfig("", MediationConfigProxySdk.STATE_CONFIG_FAILED, "no config server");
    }
}
