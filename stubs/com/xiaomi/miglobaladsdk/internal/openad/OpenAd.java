// Stand-in for the mediation ad SDK (not served by any registry): one app open ad waiting to be shown, with its listener.
package com.xiaomi.miglobaladsdk.internal.openad;

import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

public class OpenAd {
    private INativeAd nativeAd;
    private OpenAdListener listener;

    public OpenAd(INativeAd nativeAd, OpenAdListener listener) {
        this.nativeAd = nativeAd;
        this.listener = listener;
    }

    public INativeAd getNativeAd() {
        return nativeAd;
    }

    public OpenAdListener getListener() {
        return listener;
    }

    public void release() {
        nativeAd = null;
        listener = null;
    }
}
