// Stand-in for the mediation ad SDK's app open ad manager (ad SDK, not served by any registry): when a shown
// ad is dismissed, the manager forgets it and tells the load listener.
package com.xiaomi.miglobaladsdk.appopenad;

import com.xiaomi.miglobaladsdk.internal.Mdsdmmems.Mmmdded;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

public class AppOpenAdManager {
    public INativeAd showingAd;

    public static void a(AppOpenAdManager manager, Mmmdded listener, INativeAd ad) {
        manager.showingAd = null;
        listener.onAdDismissed(ad);
    }
}
