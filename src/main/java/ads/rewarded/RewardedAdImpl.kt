package ads.rewarded

import app.rewarded.impl.ResourceHolder
import adcallbacks.AdCallbackAction
import ads_mobile_sdk.zzbrr
import ads_mobile_sdk.zzcks
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAdEventCallback

/** Rewarded Ad. */
class RewardedAdImpl(internalRewardedAd: zzbrr) : ResourceHolder(internalRewardedAd), RewardedAdLoader {
  /**
   * Reads and writes of the callback go through the delegate, which starts as null.
   */
  override var adEventCallback: RewardedAdEventCallback? by
    zzcks(null, AdCallbackAction(internalRewardedAd, 3))
}
