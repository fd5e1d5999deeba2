package ads.banner

import ads_mobile_sdk.zzoq
import ads_mobile_sdk.zzpk
import ads_mobile_sdk.zzqn

class BannerAdWithLoader(
    internalBannerAd: zzoq,
    view: zzqn,
    val adLoader: zzpk,
) : BannerAdWrapper(internalBannerAd, view) {
    // The ad currently held by the loader rather than the one passed in.
    override val currentAd: zzoq
        get() = adLoader.zzb().zzb("The backing field has not yet been initialized.") as zzoq

    /**
     * Unlike the base no-op, this passes null to the loader, while destroy() separately acts on
     * the loader's current ad.
     */
    override fun cleanup() {
        adLoader.zzd(null)
    }

    override fun setListener(listener: AdEventListener?) {
        currentAd.zzg().zzv(listener)
    }
}
