/*
 * Holds a native ad's media content and image scale type: setting content hands this view to zzr
 * on the content's h, and a scale type reaches the owning NativeAdView's container through the
 * listener.
 */
package app.nativead

import ads_mobile_sdk.zzaxa
import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import app.tagged.AdViewListener
import io.sentry.internal.debugmeta.c_2

class MediaView(context: Context) : FrameLayout(context) {
    var mediaContent: LoadTask? = null
        set(value) {
            field = value
            value?.let { ((it as c_2).h as zzaxa?)?.zzr(this) }
        }

    @JvmField
    var listener: AdViewListener? = null
    var imageScaleType: ImageView.ScaleType? = null
        set(scaleType) {
            field = scaleType
            scaleType?.let {
                // Without a listener the scale type is only stored here, and render applies it
                // later.
                synchronized(this) { listener }?.run {
                    (owner as NativeAdView).getNativeAdViewContainer().zzj(it)
                }
            }
        }

    constructor(context: Context, variant: Int) : this(context)
}
