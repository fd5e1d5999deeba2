// Stand-in for the mediation ad SDK (not served by any registry): the base of a network adapter: it loads ads for one request
// and reports them to the listener the SDK set.
package com.xiaomi.miglobaladsdk.nativead.api;

import android.content.Context;

import java.util.Map;

public abstract class NativeAdAdapter {
    public interface NativeAdAdapterListener {
        void onNativeAdLoaded(INativeAd ad, boolean canCache);

        void onNativeAdFailed(String errorCode);
    }

    private NativeAdAdapterListener listener;

    public abstract void loadNativeAd(Context context, Map<String, Object> extras);

    public String getAdKeyType() { return null; }
    public long getDefaultCacheTime() { return 3600000L; }
    public String getReportPkgName(String key) { return null; }
    public int getReportRes(String key) { return 0; }

    public void setNativeAdAdapterListener(NativeAdAdapterListener listener) {
        this.listener = listener;
    }

    public void removeAdapterListener() {
        listener = null;
    }

    /** The SDK hands every load a map with at least the placement id. */
    protected boolean extrasAreValid(Map<String, ?> extras) {
        return extras != null && extras.get("placementid") instanceof String;
    }

    protected boolean isTestMode(Map<String, ?> extras) {
        return extras != null && Boolean.TRUE.equals(extras.get("isTest"));
    }

    public void notifyNativeAdLoaded(INativeAd ad) {
        notifyNativeAdLoaded(ad, true);
    }

    public void notifyNativeAdLoaded(INativeAd ad, boolean canCache) {
        if (ad instanceof BaseNativeAd) ((BaseNativeAd) ad).setExpireAfter(getDefaultCacheTime());
        if (listener != null) listener.onNativeAdLoaded(ad, canCache);
    }

    public void notifyNativeAdFailed(String errorCode) {
        if (listener != null) listener.onNativeAdFailed(errorCode);
    }
}
