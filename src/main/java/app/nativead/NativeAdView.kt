/*
 * Lays out a native ad by storing its asset views in the container under fixed keys, which the
 * properties read and write. render registers the media view, links it back to this ad view
 * through a listener, applies any scale type the media view already has, and then hands the ad's
 * content to the container.
 */
package app.nativead

import ads_mobile_sdk.zzcim
import android.content.Context
import android.view.View
import app.ads.BaseAdView
import app.tagged.AdViewListener

class NativeAdView(context: Context) : BaseAdView(context) {
    var priceView: View?
        get() = getNativeAdViewContainer().zzd("3007")
        set(view) = getNativeAdViewContainer().zzc("3007", view)

    var storeView: View?
        get() = getNativeAdViewContainer().zzd("3006")
        set(view) = getNativeAdViewContainer().zzc("3006", view)

    var advertiserView: View?
        get() = getNativeAdViewContainer().zzd("3005")
        set(view) = getNativeAdViewContainer().zzc("3005", view)

    var bodyView: View?
        get() = getNativeAdViewContainer().zzd("3004")
        set(bodyView) = getNativeAdViewContainer().zzc("3004", bodyView)

    val mediaView: MediaView?
        get() = getNativeAdViewContainer().zzd("3010") as? MediaView

    constructor(context: Context, variant: Int) : this(context)

    fun render(ad: BeanTaskCallable, mediaView: MediaView?) {
        getNativeAdViewContainer().zzc("3010", mediaView)
        mediaView?.let {
            val listener = AdViewListener(this, 3)
            // The listener is set before the stored scale type is read, so a scale type set after
            // this point goes through the listener instead.
            synchronized(it) { mediaView.listener = listener }
            mediaView.imageScaleType?.let { imageScaleType ->
                getNativeAdViewContainer().zzj(imageScaleType)
            }
        }
        if (ad !is BestMatchClickHandler) {
            // Any other ad type only logs an error, and nothing is displayed.
            zzcim.zzg("Internal Error: Cannot display Native Ad", null)
        } else {
            getNativeAdViewContainer().zzk(ad.nativeAd)
        }
    }
}
