// Stand-in for the mediation ad SDK (not served by any registry): what the app hears of a shown app open ad.
package com.xiaomi.miglobaladsdk.internal.openad;

public interface OpenAdListener {
    void onAdShowError(String error);

    void onAdSkipped();

    void onAdClicked();

    void onAdCompleted();
}
