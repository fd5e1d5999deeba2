// Stand-in for the Google Mobile Ads next-gen SDK internals (not served by Maven Central): a loaded interstitial ad.
package ads_mobile_sdk;

import android.app.Activity;

import z4.ResponseInfo;

public interface InternalInterstitialAd {
    ResponseInfo zzh();

    void zzj();

    void zzk(Activity activity);
}
