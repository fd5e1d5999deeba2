package ads.rewarded

import ads_mobile_sdk.zzbrr
import ads_mobile_sdk.zzcks

/** Rewarded Ad. */
class RewardedAdImpl(val internalRewardedAd: zzbrr) : RewardedAdLoader {
  /**
   * Reads and writes of the callback go through the delegate, which starts as null.
   */
  var adEventCallback: RewardedAdCallback? by zzcks(null) { this }

  override fun destroy() {
    internalRewardedAd.zzj()
  }
}
