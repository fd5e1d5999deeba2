// Stand-in for the mediation ad SDK (not served by any registry): what the app hears of a shown rewarded video ad.
package com.xiaomi.miglobaladsdk.rewardedvideoad;

public interface RewardedVideoAdCallback {
    void onAdCompleted();

    void onAdRewarded();

    void onAdDismissed();
}
