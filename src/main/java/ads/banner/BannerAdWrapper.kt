/*
 * Exposes an internal ad and its view as a BannerAd, sending destroy and listener calls to
 * whatever ad currentAd returns.
 */
package ads.banner

import ads_mobile_sdk.zzoq
import android.view.View
import banner.AdEventListener
import banner.BannerAd

open class BannerAdWrapper(
    val internalBannerAd: zzoq,
    val view: View,
) : BannerAd {
    open val currentAd: zzoq get() = internalBannerAd

    /**
     * Final, so subclasses change which ad gets destroyed only by overriding currentAd.
     */
    final override fun destroy() {
        currentAd.zzj()
    }

    override fun cleanup() {
    }

    override fun setListener(listener: AdEventListener?) {
        currentAd.zzg().zzv(listener)
    }
}
