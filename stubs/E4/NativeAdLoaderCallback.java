// Stand-in for the Google Mobile Ads next-gen SDK (not served by Maven Central): the result of a native ad load.
package E4;

import banner.BannerAd;
import z4.LoadAdError;

public interface NativeAdLoaderCallback {
    void onCustomNativeAdLoaded(CustomNativeAd customNativeAd);

    void onNativeAdLoaded(NativeAd nativeAd);

    void onBannerAdLoaded(BannerAd bannerAd);

    void onAdFailedToLoad(LoadAdError loadAdError);
}
