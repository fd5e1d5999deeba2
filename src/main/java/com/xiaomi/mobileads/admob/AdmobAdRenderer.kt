/*
 * Fills an inflated native-ad layout with data from an INativeAd and wraps it in an ad view chosen
 * by the ad object's type. createAdView must run first, because it stores the binder and context
 * and creates the holder cache that renderAdView needs. renderAdView looks up or builds a
 * NativeViewHolder for the container and binds title, icon, call-to-action, body and media through
 * registerAdmobAd. It then moves the container's first child into the ad view through
 * insertUnifiedAdView. Rendering the same container again first unwraps the previous ad view, so
 * wrappers do not nest.
 */
package com.xiaomi.mobileads.admob

import E4.n_2
import common.AdLog
import z4.m_2

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import com.google.android.libraries.ads.mobile.sdk.iconad.IconAdView
import com.xiaomi.miglobaladsdk.config.StyleConfigResponse
import com.xiaomi.miglobaladsdk.internal.Mdesdsddmd.Mmmmmdsmss
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd
import com.xiaomi.miglobaladsdk.nativead.streamad.AdRenderer
import com.xiaomi.miglobaladsdk.nativead.streamad.AdRendererHelper
import com.xiaomi.miglobaladsdk.nativead.streamad.NativeViewBinder
import com.xiaomi.miglobaladsdk.nativead.streamad.NativeViewHolder
import com.xiaomi.utils.ThreadHelper

import java.util.WeakHashMap

/**
 * Renders only ads whose adObject is E4.NativeAd or A4.IconAd, and caches one view holder per container
 * view.
 */
open class AdmobAdRenderer : AdRenderer() {
    companion object {
        private const val TAG = "AdmobNextGenAdRenderer"
        private const val ID_WRAPPING_FRAME = 1001
        /**
         * Id that marks the ad-view wrapper inside a container, so unwrapPreviousAdView can find
         * it on the next render.
         */
        private const val ID_ADMOB_NATIVE_VIEW = 1002

        private const val ADX_ICON = "icon"
        private const val ADX_SUMMARY = "summary"

        @JvmStatic
        fun insertUnifiedAdView(container: FrameLayout, convertView: View, isNeedReUse: Boolean) {
            // The margin copy below casts the child's params to RelativeLayout.LayoutParams, which
            // only holds for children of a RelativeLayout.
            if (convertView !is RelativeLayout) {
                AdLog.error(TAG, "Couldn't add Admob native ad view. Wrapping view not found.")
                return
            }
            try {
                container.id = ID_ADMOB_NATIVE_VIEW
                val parentLayout = convertView as ViewGroup
                unwrapPreviousAdView(parentLayout)
                val childView = parentLayout.getChildAt(0)
                if (childView == null) {
                    return
                }
                if (isNeedReUse) {
                    // With reuse, the wrapper takes over the child's size and margins, and the
                    // child's margins drop to zero so the gap is not applied twice. For example, a
                    // child with 8px margins yields a wrapper with 8px margins around a child with
                    // none. unwrapPreviousAdView later gives these wrapper params back to the
                    // child.
                    val cParams = childView.layoutParams as RelativeLayout.LayoutParams
                    val params = RelativeLayout.LayoutParams(cParams.width, cParams.height)
                    params.setMargins(
                        cParams.leftMargin, cParams.topMargin,
                        cParams.rightMargin, cParams.bottomMargin
                    )
                    container.layoutParams = params
                    cParams.setMargins(0, 0, 0, 0)
                } else {
                    // Without reuse, the wrapper just wraps its content and the child keeps its
                    // own margins.
                    container.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
                // The child must leave its parent before addView, which rejects a view that
                // already has a parent.
                parentLayout.removeView(childView)
                container.addView(childView)
                parentLayout.addView(container)
            } catch (e: Exception) {
                AdLog.exception(TAG, "Couldn't add Admob native ad view. error:", e)
            }
        }

        /**
         * Reverses insertUnifiedAdView: it removes the first child with ID_ADMOB_NATIVE_VIEW and
         * puts its inner view back at index 0 with the wrapper's layout params, restoring the
         * margins that were moved onto the wrapper. Only the first match is handled.
         */
        private fun unwrapPreviousAdView(parentLayout: ViewGroup) {
            for (i in 0 until parentLayout.childCount) {
                val wrapper = parentLayout.getChildAt(i)
                if (wrapper.id == ID_ADMOB_NATIVE_VIEW && wrapper is ViewGroup) {
                    val inner = wrapper.getChildAt(0)
                    val lp = wrapper.layoutParams
                    parentLayout.removeViewAt(i)
                    if (inner != null) {
                        wrapper.removeView(inner)
                        parentLayout.addView(inner, 0, lp)
                    }
                    return
                }
            }
        }

        /**
         * Media fills the width at its natural height; a full-screen interstitial fills both
         * dimensions.
         */
        private fun registerAdmobAdLayoutParams(ad: INativeAd?, mediaView: E4.c_2) {
            val lp = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            if (ad?.isInterstitialAdFullScreen == true) {
                lp.width = FrameLayout.LayoutParams.MATCH_PARENT
                lp.height = FrameLayout.LayoutParams.MATCH_PARENT
            }
            mediaView.layoutParams = lp
        }

        private fun loadImageView(imageView: ImageView?, url: String?) {
            AdRendererHelper.loadImageView(imageView, url)
        }
    }

    private var mNativeViewBinder: NativeViewBinder? = null
    private var mContext: Context? = null

    /**
     * Weak keys let a holder be dropped once its container view is no longer referenced elsewhere.
     */
    private var mViewHolderMap: WeakHashMap<View, NativeViewHolder>? = null

    /**
     * 创建 admob 广告布局
     *
     * @param context           context
     * @param nativeViewBinder 原生广告布局
     * @return view
     */
    override fun createAdView(context: Context, nativeViewBinder: NativeViewBinder?): View {
        // The holder cache is reset on every call, so containers from an earlier createAdView get
        // new holders on their next render. The layout is inflated without a parent, so its root
        // has no layout params yet.
        AdLog.info(TAG, "createAdView")
        mNativeViewBinder = nativeViewBinder
        this.mContext = context
        this.mViewHolderMap = WeakHashMap()
        val inflater = LayoutInflater.from(context)
        return inflater.inflate(mNativeViewBinder!!.layoutId, null, false)
    }

    /**
     * Moves the parent of the adx view by adjusting its margins, but only when adxLocation is
     * non-zero. The adx tag picks the anchor: "icon" takes the icon's bottom margin and sets a 5px
     * top margin, "summary" copies the summary's top margin, and any other or empty tag copies the
     * title's. For example, a summary with top margin 12 gives the adx parent a top margin of 12.
     * A non-String tag or non-margin params throw, and the error is only logged.
     */
    override fun modifyLocation(viewHolder: NativeViewHolder) {
        if (adxLocation == 0) {
            return
        }
        try {
            val adx = viewHolder.adx ?: return
            val parent = adx.parent as ViewGroup
            val layoutParams =
                parent.layoutParams as ViewGroup.MarginLayoutParams

            layoutParams.setMarginStart(18)
            layoutParams.bottomMargin = 0
            var pinView: View? = viewHolder.titleView
            var tag = adx.tag as String?
            if (!TextUtils.isEmpty(tag)) {
                if (ADX_ICON == tag) {
                    if (viewHolder.iconView != null) {
                        layoutParams.bottomMargin =
                            (viewHolder.iconView.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin
                    }
                    if (viewHolder.titleView != null) {
                        (viewHolder.titleView.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
                            0
                    }
                    layoutParams.topMargin = 5
                    return
                } else if (ADX_SUMMARY == tag) {
                    pinView = viewHolder.summaryView
                }
            }
            // With no anchor view, the start margin of 18 and bottom margin of 0 set above remain,
            // but the top margin is left unchanged.
            if (pinView == null) {
                return
            }

            layoutParams.topMargin =
                (pinView.layoutParams as ViewGroup.MarginLayoutParams).topMargin
        } catch (e: Exception) {
            AdLog.exception(TAG, "modifyAdxLocation ab error", e)
        }
    }

    /**
     * Binds ad to container in a fixed order: the holder must exist before binding, and the
     * strategy from modifyViewAttributes and the binding come before wrapping. Click registration
     * on the holder's main view comes last.
     */
    override fun renderAdView(
        container: View,
        ad: INativeAd,
        attributeMap: MutableMap<String?, StyleConfigResponse.Attribute?>
    ) {
        mAttributes = attributeMap as MutableMap<String?, Mmmmmdsmss.Meeeddmedsm?>
        AdLog.info(TAG, "renderAdView")
        if (mViewHolderMap == null) {
            AdLog.error(TAG, "ViewHolderMap is null")
            return
        }

        // One holder per container, reused on later renders of the same view.
        var viewHolder = mViewHolderMap!![container]
        if (viewHolder == null) {
            viewHolder = NativeViewHolder.fromAdViewBinder(container, mNativeViewBinder)
            mViewHolderMap!![container] = viewHolder
        }

        // An error occurred in the NativeView processing.
        if (viewHolder == null) {
            AdLog.error(TAG, "NativeViewHolder is null")
            return
        }

        val unifiedAdView: m_2

        // The ad view type follows the ad object: IconAd gets an IconAdView and NativeAd gets n_2.
        // Any other type aborts before the container is changed.
        val adObject = ad.adObject
        if (adObject is A4.IconAd) {
            unifiedAdView = IconAdView(container.context)
        } else if (adObject is E4.NativeAd) {
            unifiedAdView = n_2(container.context)
        } else {
            AdLog.error(TAG, "AdmobAdRenderer only support NativeAd and IconAd")
            return
        }

        val strategy = modifyViewAttributes(viewHolder)
        registerAdmobAd(ad, viewHolder, unifiedAdView, strategy)
        // true: the wrapper takes the size and margins of the container's child.
        insertUnifiedAdView(unifiedAdView, container, true)

        ad.registerViewForInteraction(viewHolder.mainView)
    }

    /**
     * Populates unifiedAdView from ad; if the view does not match the ad object's type, nothing is
     * bound.
     */
    private fun registerAdmobAd(
        ad: INativeAd,
        viewHolder: NativeViewHolder,
        unifiedAdView: m_2,
        strategy: String?
    ) {
        AdLog.info(TAG, "registerAdmobAd: " + ad.adTitle + ", " + ad)
        val adObject = ad.adObject ?: run {
            AdLog.error(TAG, "registerAdmobAd failed, adObject is null")
            return
        }
        if (adObject is E4.NativeAd) {
            // 普通广告类型
            if (unifiedAdView !is n_2) {
                AdLog.error(TAG, "registerAdmobAd failed, unifiedAdView is not NativeAdView")
                return
            }
            registerAdmobCommonAdInfo(ad, viewHolder, unifiedAdView)
            //setBodyView
            val summaryView = viewHolder.summaryView
            if (summaryView != null) {
                AdRendererHelper.addTextView(summaryView, ad.adBody)
                unifiedAdView.setBodyView(viewHolder.summaryView)
            }
            val mediaView: E4.c_2?
            val mediaParent = viewHolder.mediaView
            if (mediaParent != null) {
                mediaView = E4.c_2(unifiedAdView.context)
                mediaView.setImageScaleType(ImageView.ScaleType.FIT_CENTER)

                // strategy picks the media scale type: "0" gives CENTER_CROP, "1" MATRIX and "2"
                // FIT_CENTER. Other numbers keep the FIT_CENTER set above. A non-numeric value
                // such as "x" throws NumberFormatException, which is logged and also leaves
                // FIT_CENTER.
                if (!TextUtils.isEmpty(strategy)) {
                    try {
                        val strategyInt = strategy!!.toInt()
                        when (strategyInt) {
                            0 -> {
                                mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                            }
                            1 -> {
                                mediaView.setImageScaleType(ImageView.ScaleType.MATRIX)
                            }
                            2 -> {
                                mediaView.setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                            }
                        }
                    } catch (e: Exception) {
                        AdLog.warn(TAG, "strategy is not supported")
                    }
                }
                // Posted, so the layout params are applied from the view's message queue after
                // this call returns rather than during binding.
                mediaView.post { registerAdmobAdLayoutParams(ad, mediaView) }

                // The media container is cleared so a reused holder shows only this ad's media;
                // any view from extraContentViewAdd is appended after it.
                mediaParent.removeAllViews()
                mediaParent.addView(mediaView)
                val extraView = extraContentViewAdd(viewHolder.mediaView)
                if (null != extraView) {
                    viewHolder.mediaView.addView(extraView)
                }
            } else {
                // With no media container, null is passed on as the media view.
                mediaView = null
            }
            unifiedAdView.a(adObject, mediaView)
        } else if (adObject is A4.IconAd) {
            if (unifiedAdView !is IconAdView) {
                AdLog.error(TAG, "registerAdmobAd failed, unifiedAdView is not IconAdView")
                return
            }
            registerAdmobCommonAdInfo(ad, viewHolder, unifiedAdView)
            // Icon ads set no body or media here, so leftovers from a native ad previously bound
            // to this reused holder are cleared.
            viewHolder.mediaView?.removeAllViews()
            viewHolder.summaryView?.text = ""
            unifiedAdView.a(adObject)
        } else {
            AdLog.error(TAG, "registerAdmobAd failed, adObject is not supported")
        }
        // Reached after both supported branches and after the unsupported-type branch; only the
        // early returns skip it.
        setAdxClickListener(this.mContext, ad, viewHolder)
    }

    /**
     * 广告渲染同时 注册 icon、title、cta 资源
     * @param ad
     * @param viewHolder
     * @param unifiedAdView
     */
    private fun registerAdmobCommonAdInfo(
        ad: INativeAd,
        viewHolder: NativeViewHolder,
        unifiedAdView: m_2
    ) {
        // Binding shared by both ad types; each view is filled and registered with the ad view
        // only if the holder has it.
        val context = unifiedAdView.context
        //setHeadlineView
        val titleView = viewHolder.titleView
        if (titleView != null) {
            AdRendererHelper.addTextView(titleView, ad.adTitle)
            unifiedAdView.setHeadlineView(viewHolder.titleView)
        }
        //setIconView
        val iconParent = viewHolder.iconView
        // The icon container is emptied and given a fresh CENTER_CROP ImageView on each render;
        // with a null context it stays empty and is not registered.
        if (iconParent != null) {
            iconParent.removeAllViews()
            if (context != null) {
                val iconImageView = ImageView(context)
                iconImageView.scaleType = ImageView.ScaleType.CENTER_CROP
                viewHolder.iconView.addView(iconImageView)
                unifiedAdView.setIconView(viewHolder.iconView)

                val iconUrl = ad.adIconUrl
                if (!TextUtils.isEmpty(iconUrl)) {
                    // Loading is posted to the UI thread; an empty icon URL leaves the image
                    // blank.
                    ThreadHelper.postOnUiThread { loadImageView(iconImageView, iconUrl) }
                }
            }
        }
        //setCallToActionView
        val ctaView = viewHolder.callToActionView
        if (ctaView != null) {
            AdRendererHelper.addCtaButton(ctaView, ad.adCallToAction)
            unifiedAdView.setCallToActionView(viewHolder.callToActionView)
        }
    }

    /**
     * Throws on null instead of returning false; otherwise returns true only for NativeAd and
     * IconAd ad objects.
     */
    override fun supports(nativeAd: INativeAd?): Boolean {
        if (nativeAd == null) {
            throw NullPointerException("AdmobAdRenderer supports: nativeAd is null!")
        }
        return nativeAd.adObject is E4.NativeAd || nativeAd.adObject is A4.IconAd
    }
}
