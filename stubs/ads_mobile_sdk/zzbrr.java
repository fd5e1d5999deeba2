// Stand-in for the Google Mobile Ads next-gen SDK internals (not served by Maven Central): a loaded rewarded ad.
package ads_mobile_sdk;

import android.app.Activity;

import ads.rewarded.RewardItem;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import z4.ResponseInfo;

public interface zzbrr {
    ResponseInfo zzh();

    void zzj();

    void zzm(Activity activity, Function1<RewardItem, Unit> onUserEarnedReward);
}
