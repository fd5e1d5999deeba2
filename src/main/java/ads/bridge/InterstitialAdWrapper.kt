package ads.bridge

import ads_mobile_sdk.W_2
import ads_mobile_sdk.zzcks
import android.app.Activity

class InterstitialAdWrapper(internal val internalInterstitialAd: W_2) : AdsBridge {
    internal var adEventCallback: CombinedAdsBridge? by zzcks(null) {
        this
    }

    fun show(activity: Activity) {
        internalInterstitialAd.zzk(activity)
    }

    /**
     * Teardown only forwards to the wrapped ad; this wrapper releases nothing else.
     */
    override fun destroy() {
        internalInterstitialAd.zzj()
    }
}
