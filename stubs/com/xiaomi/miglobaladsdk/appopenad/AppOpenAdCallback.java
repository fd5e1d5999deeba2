// Stand-in for the mediation ad SDK (not served by any registry): what the app hears of a shown app open ad.
package com.xiaomi.miglobaladsdk.appopenad;

public interface AppOpenAdCallback {
    void onAdShowError(String error);
}
