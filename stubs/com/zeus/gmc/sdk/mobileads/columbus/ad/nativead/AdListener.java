// Stand-in for the Columbus ad SDK (not served by any registry): the events of one native ad.
package com.zeus.gmc.sdk.mobileads.columbus.ad.nativead;

public interface AdListener {
    void onAdLoaded(NativeAd nativeAd);

    void onAdError(NativeAdError error);

    void onAdClicked(NativeAd nativeAd);

    void onLoggingImpression(NativeAd nativeAd);
}
