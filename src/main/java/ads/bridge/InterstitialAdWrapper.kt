/*
 * Exposes an internal interstitial ad through AdsBridge, passing show's activity and destroy
 * straight to the wrapped ad; the event callback starts null.
 */
package ads.bridge

import ads_mobile_sdk.InternalInterstitialAd
import ads_mobile_sdk.zzcks
import android.app.Activity

class InterstitialAdWrapper(internal val internalInterstitialAd: InternalInterstitialAd) : AdsBridge {
    internal var adEventCallback: CombinedAdsBridge? by zzcks(null) {
        this
    }

    fun show(activity: Activity) {
        internalInterstitialAd.zzk(activity)
    }

    override fun destroy() {
        internalInterstitialAd.zzj()
    }
}
