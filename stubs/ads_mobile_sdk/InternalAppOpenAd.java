// Stand-in for the Google Mobile Ads next-gen SDK internals (not served by Maven Central): a loaded app open ad.
package ads_mobile_sdk;

import android.app.Activity;

import z4.ResponseInfo;

public interface InternalAppOpenAd {
    ResponseInfo zzh();

    void zzj();

    void zzk(Activity activity);
}
