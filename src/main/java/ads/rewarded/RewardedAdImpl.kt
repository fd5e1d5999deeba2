/*
 * Wraps an internal rewarded ad as a held resource and exposes an event callback property
 * delegated to zzcks.
 */
package ads.rewarded

import app.rewarded.impl.ResourceHolder
import ads_mobile_sdk.zzbrr
import ads_mobile_sdk.zzcks

/** Rewarded Ad. */
class RewardedAdImpl(internalRewardedAd: zzbrr) : ResourceHolder(internalRewardedAd), RewardedAdLoader {
  var adEventCallback: RewardedAdCallback? by zzcks(null) { this }
}
