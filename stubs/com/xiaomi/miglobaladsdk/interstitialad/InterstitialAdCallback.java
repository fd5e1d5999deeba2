// Stand-in for the mediation ad SDK (not served by any registry): what the app hears of a shown interstitial ad.
package com.xiaomi.miglobaladsdk.interstitialad;

public interface InterstitialAdCallback {
    void onAdDisplayed();

    void onAdDismissed();
}
