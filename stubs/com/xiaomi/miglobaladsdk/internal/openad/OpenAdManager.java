// Stand-in for the mediation ad SDK (not served by any registry): holds the app open ad that the open-ad screen shows next.
package com.xiaomi.miglobaladsdk.internal.openad;

public final class OpenAdManager {
    private static final OpenAdManager INSTANCE = new OpenAdManager();

    private volatile OpenAd openAd;

    public static OpenAdManager getInstance() {
        return INSTANCE;
    }

    public OpenAd getOpenAd() {
        return openAd;
    }

    public void setOpenAd(OpenAd ad) {
        openAd = ad;
    }
}
