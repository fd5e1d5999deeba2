package ads.bridge

import ads_mobile_sdk.W_2
import ads_mobile_sdk.zzcks
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAdEventCallback

class InterstitialAdWrapper(internal val internalInterstitialAd: W_2) : AdsBridge {
    internal val adEventCallback: InterstitialAdEventCallback? by zzcks(null) {
        this
    }

    /**
     * Teardown only forwards to the wrapped ad; this wrapper releases nothing else.
     */
    override fun destroy() {
        internalInterstitialAd.zzj()
    }
}
