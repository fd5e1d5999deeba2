/*
 * Loads one banner ad through the Google Mobile Ads next-gen SDK and exposes it to the mediation
 * layer as a native ad. loadNativeAd checks the extras, picks a fixed or adaptive size and posts
 * loadBanner to the UI thread, waiting in AdmobAdapterConfiguration's init queue if SDK init has
 * not finished. The inner AdmobBannerAd builds the request and receives the load and event
 * callbacks, forwarding results to the UI thread. It later places the banner view in a host
 * container. The adapter and every AdmobBannerAd it creates share the mContainerView field, which
 * registerViewForInteraction sets and unregisterView or removeAdapterListener clear.
 */
package com.xiaomi.mobileads.admob

import ads_mobile_sdk.j6_2
import ads_mobile_sdk.zzcea
import ads_mobile_sdk.zzjx
import ads_mobile_sdk.zzsq
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Display
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import banner.AdEventListener
import banner.AdSize
import banner.BannerAd
import ads.banner.BannerAdWrapper
import banner.BannerLoadTask
import banner.BannerRequest
import com.xiaomi.miglobaladsdk.bannerad.BannerAdSize
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter
import com.xiaomi.utils.ThreadHelper
import z4.AdError
import z4.AdLoadCallback
import z4.AdValue
import z4.LoadAdError
import z4.VideoOptions
import java.lang.ref.WeakReference
import kotlin.math.max
import kotlin.math.min
import common.AdLog
import app.image.ImageUtils
import app.adapter.extras.AppHelper

class AdmobBannerAdapter : NativeAdAdapter() {
    /**
     * Container currently holding the banner view; written by AdmobBannerAd and emptied by
     * removeAdapterListener.
     */
    private var mContainerView: ViewGroup? = null
    /**
     * Kept across calls: if a later extras map lacks "banner_ad_sizes", the previous list is
     * reused.
     */
    private var mBannerSizes: List<BannerAdSize>? = null
    private var mIsAdaptiveBanner = false

    /**
     * Checks run in order and the first failure reports an error code and returns. Invalid extras,
     * a null context or no sizes give 10009, and a missing activity gives 10027. A casting error,
     * such as a missing "is_adaptivebanner" or "placementid", is caught below and also reported as
     * 10009.
     */
    override fun loadNativeAd(context: Context?, extras: Map<String, Any?>) {
        var ret = false
        try {
            AdLog.i(TAG, "load banner")
            ret = extrasAreValid(extras)
            if (!ret) {
                AdLog.e(TAG, "load banner failed, extras are invalid")
                notifyNativeAdFailed(10009.toString())
                return
            }

            if (context == null) {
                AdLog.e(TAG, "load banner failed, context is null")
                notifyNativeAdFailed(10009.toString())
                return
            }

            // Only an explicit false blocks the load; a missing key lets it continue.
            if (extras.containsKey("support_webview") &&
                !(extras["support_webview"] as Boolean)
            ) {
                AdLog.e(TAG, "load banner failed, WebView banner is not supported!")
                notifyNativeAdFailed("WebView not supported")
                return
            }

            val placementId = extras["placementid"] as String
            mIsAdaptiveBanner = extras["is_adaptivebanner"] as Boolean

            if (extras.containsKey("banner_ad_sizes")) {
                @Suppress("UNCHECKED_CAST")
                mBannerSizes = extras["banner_ad_sizes"] as List<BannerAdSize>
            }

            if (mBannerSizes.isNullOrEmpty()) {
                AdLog.e(TAG, "load banner failed, AdSize cannot be null")
                notifyNativeAdFailed(10009.toString())
                return
            }

            // A live activity behind the "launcher_activity" weak reference wins; otherwise the
            // context itself is used if it is an Activity.
            val activity =
                ((extras["launcher_activity"] as? WeakReference<*>)?.get() as? Activity)
                    ?: (context as? Activity)
            if (activity == null) {
                AdLog.e(TAG, "load banner failed, activity is null")
                notifyNativeAdFailed(10027.toString())
                return
            }

            // Only the first requested size is used; the rest of the list is ignored.
            val size = mBannerSizes!![0]
            AdLog.debug(TAG, "load banner width${size.width}height${size.height}")
            var adSize = AdSize(size.width, size.height)

            if (mIsAdaptiveBanner) {
                adSize = getAdSize(context, size.width)
                AdLog.debug(TAG, "load banner adaptive width${adSize.width}height${adSize.height}")
            }

            // The activity is held weakly so a queued or loaded ad does not keep a finished
            // activity alive.
            val activityRef = WeakReference(activity)
            val runnable = Runnable { loadBanner("load banner", activityRef, placementId, extras, adSize) }
            if (AdmobAdapterConfiguration.isInitFinish()) {
                ThreadHelper.postOnUiThread(runnable)
            } else {
                AdLog.i(TAG, "load banner wait for init finish")
                // Queue registration is itself posted to the UI thread, so the init queue is
                // touched only from there.
                ThreadHelper.postOnUiThread { AdmobAdapterConfiguration.addInitFinishTaskQueue(runnable) }
            }
        } catch (th: Exception) {
            AdLog.error(TAG, "load banner failed", th)
            notifyNativeAdFailed(10009.toString())
        }
    }

    /**
     * A width of 0 means full width. It is replaced by the display width in dp, or by 320 when no
     * WindowManager is available. The height is then clamped between 50 and the screen cap. For a
     * width of 320 on a 640 dp tall screen, the cap is min(90, 96) = 90 and the width-based height
     * is 50. That gives max(min(50, 90), 50) = 50. For a width of 728 on a 400 dp screen, the cap
     * is min(90, 60) = 60, giving 60.
     */
    private fun getAdSize(context: Context, width: Int): AdSize {
        var scaledWidth = width
        if (scaledWidth == 0) {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
            if (windowManager != null) {
                val display: Display = windowManager.defaultDisplay
                val outMetrics = DisplayMetrics()
                display.getMetrics(outMetrics)
                scaledWidth = (outMetrics.widthPixels / outMetrics.density).toInt()
            } else {
                scaledWidth = 320
            }
        }

        var adSize: AdSize = AdSize.DEFAULT
        val resources = context.applicationContext.resources
        val displayMetrics = resources.displayMetrics
        val screenHeight = displayMetrics.heightPixels / displayMetrics.density
        val configuration = resources.configuration
        val currentOrientation = configuration.orientation

        val roundScreenHeight = ImageUtils.roundFloatToInt(screenHeight)

        // Screen-based cap: 15% of the screen height in dp, never above 90.
        val isCustomH =
            min(
                90,
                ImageUtils.roundToIntClamped(roundScreenHeight * 0.15),
            )

        // Height scaled to the width, capped by the screen-based height and at least 50
        val widthBasedHeight = when {
            scaledWidth > 655 -> ImageUtils.roundFloatToInt(scaledWidth / 728.0f * 90.0f)
            scaledWidth > 632 -> 81
            scaledWidth > 526 -> ImageUtils.roundFloatToInt(scaledWidth / 468.0f * 60.0f)
            scaledWidth > 432 -> 68
            else -> ImageUtils.roundFloatToInt(scaledWidth / 320.0f * 50.0f)
        }

        val customHeight =
            max(
                min(
                    widthBasedHeight,
                    isCustomH,
                ),
                50,
            )

        adSize = AdSize(scaledWidth, customHeight, 20, null, true)
        return adSize
    }

    /**
     * The same key string is returned here, in getReportPkgName and in getAdTypeName.
     */
    override fun getAdKeyType(): String {
        return "abb"
    }

    override fun getDefaultCacheTime(): Long {
        // One hour in milliseconds.
        return 3600L * 1000
    }

    override fun getReportPkgName(adKeyType: String): String {
        return "abb"
    }

    override fun getReportRes(adKeyType: String): Int {
        return 0
    }

    /**
     * Drops the mediation listener and empties any container the banner was placed in, so no
     * callbacks or views outlive the caller.
     */
    override fun removeAdapterListener() {
        setNativeAdAdapterListener(null)
        if (mContainerView != null) {
            mContainerView!!.removeAllViews()
            mContainerView = null
        }
    }

    /**
     * Runs on the UI thread. Any throwable from building or loading is reported as 10003, and the
     * finally block keeps traceBegin and traceEnd paired even on failure.
     */
    private fun loadBanner(
        traceName: String,
        activityRef: WeakReference<Activity>,
        placementId: String,
        extras: Map<String, Any?>,
        adSize: AdSize,
    ) {
        try {
            AdmobAdapterConfiguration.traceBegin(traceName)
            val bannerAd = AdmobBannerAd(
                activityRef,
                placementId,
                AdmobAdapterConfiguration.getPriceFloor(extras),
                adSize,
                mIsAdaptiveBanner,
                isTestMode(extras),
                AdmobAdapterConfiguration.isNonPersonalizedAdsUser(extras),
            )

            bannerAd.loadAd()
        } catch (th: Throwable) {
            AdLog.error(TAG, "$traceName failed", th)
            notifyNativeAdFailed(10003.toString())
        } finally {
            AdmobAdapterConfiguration.traceEnd()
        }
    }

    /**
     * Holds one load attempt and its resulting BannerAd. Constructor parameters are captured once,
     * so a new instance is needed for each request.
     */
    inner class AdmobBannerAd(
        private val mActivityRef: WeakReference<Activity>,
        private val mPlacementId: String,
        private val mPriceFloor: String?,
        private val mAdSize: AdSize,
        private val mIsAdaptiveBanner: Boolean,
        isTestAd: Boolean,
        private val mIsNonPersonalizedAd: Boolean,
    ) : BaseNativeAd() {
        private var mBannerAd: BannerAd? = null
        /**
         * Stays -1 until onAdPaid reports a value, so getAdValue returns -1.0 before any paid
         * event.
         */
        private var mAdValue = -1L
        /**
         * Default currency, overwritten by the first onAdPaid callback.
         */
        private var mAdCurrencyCode = "USD"
        private val mAdmobDelayImpressionOnceHelper = AdmobDelayImpressionOnceHelper(this)

        init {
            setIsTestAd(isTestAd)
        }

        /**
         * Init is checked again because loadAd can be reached from the init queue or directly. If
         * init has not finished, error 10020 is reported and no request is sent.
         */
        fun loadAd() {
            if (!AdmobAdapterConfiguration.isInitFinish()) {
                AdLog.e(TAG, "load banner failed, init not finish")
                this@AdmobBannerAdapter.notifyNativeAdFailed(10020.toString())
                return
            }

            val extrasBundle = Bundle()
            if (mIsNonPersonalizedAd) {
                AdLog.debug(TAG, "load banner set isNonPersonalizedAd")
                // A string "1" under "npa" is put in the request extras when the user is flagged
                // for non-personalized ads.
                extrasBundle.putString("npa", "1")
            }

            // The price floor is added only when it is non-empty; null and "" both skip it.
            if (!TextUtils.isEmpty(mPriceFloor)) {
                extrasBundle.putString("rusd", mPriceFloor)
                AdLog.debug(TAG, "load banner rusd: $mPriceFloor")
            }

            val videoOptions1 = VideoOptions(true, false)
            AdLog.debug(TAG, "load banner videoOptions: $videoOptions1")

            var adUnitId = mPlacementId
            // In test mode, the placement ID is swapped for the matching fixed test unit, adaptive
            // or standard, unless the system-property test flag is set. The test creative type is
            // attached whenever one is configured.
            if (isTestAd()) {
                if (!AdmobAdapterConfiguration.isSystemPropTest()) {
                    AdLog.debug(TAG, "Admob load banner test ad unit")
                    adUnitId = if (mIsAdaptiveBanner) {
                        TEST_ADAPTIVE_BANNER
                    } else {
                        TEST_BANNER
                    }
                }

                val ftCType = AdmobAdapterConfiguration.getFtCType()
                if (!TextUtils.isEmpty(ftCType)) {
                    AdLog.debug(TAG, "test ad type:$ftCType")
                    extrasBundle.putString("ft_ctype", ftCType)
                }
            }

            val adSize1 = mAdSize
            val adSizes = listOf(adSize1)
            val requestLinkedSet = LinkedHashSet<String>()
            val extras = LinkedHashMap<String, String>()

            var requestExtras = Bundle()

            val requestSet = HashSet<String>()
            val extras2 = HashSet<String>()
            val adapterExtras = LinkedHashMap<String, Bundle>()

            if (AppHelper::class.java == AppHelper::class.java) {
                requestExtras = extrasBundle.deepCopy()
            } else {
                adapterExtras[AppHelper::class.java.name] = extrasBundle.deepCopy()
            }

            // Impression state is reset before each request so the once-only impression logic
            // applies per load.
            mAdmobDelayImpressionOnceHelper.reset()

            val builder = BannerRequest(
                adUnitId,
                requestLinkedSet,
                null,
                extras,
                requestExtras,
                requestSet,
                extras2,
                adapterExtras,
                adSize1,
                adSizes,
                videoOptions1,
            )

            val request1 = builder

            // Load outcomes arrive from the SDK and are forwarded to the mediation layer via
            // postOnUiThread.
            val callback = object : AdLoadCallback<BannerAd> {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    AdLog.e(TAG, "onAdFailedToLoad, code:${error.code}, msg:${error.message}")
                    ThreadHelper.postOnUiThread {
                        // The numeric value of the SDK error code becomes the failure reason
                        // string.
                        this@AdmobBannerAdapter.notifyNativeAdFailed(error.code.value.toString())
                    }
                }

                override fun onAdLoaded(ad: BannerAd) {
                    // The ad is stored and its listener attached before the loaded notification is
                    // posted, so a registerViewForInteraction triggered by that notification finds
                    // mBannerAd set.
                    mBannerAd = ad
                    AdLog.i(TAG, "onAdLoaded")
                    ad.setListener(object : AdEventListener {
                        override fun onAdClicked() {
                            AdLog.i(TAG, "onAdClicked")
                            ThreadHelper.postOnUiThread {
                                this@AdmobBannerAd.notifyNativeAdClick(this@AdmobBannerAd)
                            }
                        }

                        override fun onAdDismissedFullScreenContent() {
                            AdLog.i(TAG, "onAdDismissedFullScreenContent")
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            AdLog.e(
                                TAG,
                                "onAdFailedToShowFullScreenContent, code:${adError.code}msg:${adError.message}",
                            )
                        }

                        override fun onAdImpression() {
                            AdLog.i(TAG, "onAdImpression")
                            // The impression is handed to the delay helper rather than reported
                            // immediately; onAdPaid can then push it out with impressionOnceNow.
                            mAdmobDelayImpressionOnceHelper.delayImpressionOnce()
                        }

                        override fun onAdPaid(value: AdValue) {
                            // Value and currency are stored before impressionOnceNow so any report
                            // it triggers can read them via getAdValue and getAdCurrencyCode.
                            mAdValue = value.value
                            mAdCurrencyCode = value.currencyCode
                            AdLog.i(
                                TAG,
                                "onAdPaid, value:$mAdValue, currency:$mAdCurrencyCode",
                            )
                            mAdmobDelayImpressionOnceHelper.impressionOnceNow()
                        }

                        override fun onAdShowedFullScreenContent() {
                            AdLog.i(TAG, "onAdShowedFullScreenContent")
                        }

                        override fun onAppEvent(name: String, extraInfo: String?) {
                        }
                    })
                    ThreadHelper.postOnUiThread {
                        this@AdmobBannerAdapter.notifyNativeAdLoaded(this@AdmobBannerAd)
                    }
                }
            }

            // The BannerRequest is passed through the SDK's request builder with zzsq.BANNER, and
            // the built request is submitted to the loader together with the callback as a
            // BannerLoadTask.
            val sdkHolder = zzjx.zza
            val loader = sdkHolder.zza().zzc()
            val requestBuilder = sdkHolder.zza().zzf()
            requestBuilder.zzc(zzsq.BANNER)
            val request = ((requestBuilder.zzd(request1) as j6_2).zze(request1) as j6_2)
                .zzg(request1)
            request.zzf(request1)
            request.zzb(false)
            val request2 = request.zza().zzc()
            loader.zzb(BannerLoadTask(request2, callback, null))
        }

        override fun getAdObject(): Any? {
            return mBannerAd
        }

        override fun getAdValue(): Double {
            return mAdValue.toDouble()
        }

        override fun getAdCurrencyCode(): String? {
            return mAdCurrencyCode
        }

        override fun getAdTypeName(): String {
            return "abb"
        }

        /**
         * Returns true only when every check passes and the banner view is added. mContainerView
         * is cleared first, so any failed attempt leaves no container recorded.
         */
        override fun registerViewForInteraction(container: View?): Boolean {
            AdLog.i(TAG, "registerViewForInteraction")
            var result = false
            mContainerView = null
            if (container == null) {
                AdLog.e(TAG, "registerViewForInteraction failed, container is null!")
            } else if (mBannerAd == null) {
                AdLog.e(TAG, "registerViewForInteraction failed, bannerAd not fill!")
            } else {
                val activity = mActivityRef.get()
                // A destroyed or finishing activity cannot host the view, so registration is
                // refused.
                if (activity == null || activity.isFinishing) {
                    AdLog.e(
                        TAG,
                        "registerViewForInteraction failed, internal error, init activity is null or finishing!",
                    )
                } else {
                    if (container !is ViewGroup) {
                        AdLog.e(TAG, "registerViewForInteraction failed, container is not ViewGroup!")
                    } else {
                        val banner = mBannerAd as BannerAdWrapper
                        zzjx.zza.zza().zzw().zzd(activity, zzcea.CREATED)
                        val bannerView = banner.view
                        if (bannerView == null) {
                            AdLog.e(TAG, "registerViewForInteraction failed, bannerAd not fill!")
                        } else {
                            val parent = bannerView.parent
                            // An Android view can have only one parent, so the banner is detached
                            // from any earlier container before being added here.
                            if (parent != null && parent is ViewGroup) {
                                parent.removeView(bannerView)
                            }

                            mContainerView = container
                            // The container is emptied so the banner is its only child.
                            mContainerView!!.removeAllViews()
                            mContainerView!!.addView(bannerView)
                            result = true
                        }
                    }
                }
            }

            return result
        }

        /**
         * Empties the container, then destroys and releases the banner. Clearing mBannerAd makes
         * getAdObject return null and causes a later registerViewForInteraction to fail.
         */
        override fun unregisterView() {
            super.unregisterView()
            AdLog.i(TAG, "unregisterView")
            if (mContainerView != null) {
                mContainerView!!.removeAllViews()
                mContainerView = null
            }

            val bannerAd = mBannerAd
            if (bannerAd != null) {
                // Only the destroy call is wrapped in the "destroy banner" trace section.
                AdmobAdapterConfiguration.traceBegin("destroy banner")
                (bannerAd as BannerAdWrapper).destroy()
                AdmobAdapterConfiguration.traceEnd()
                bannerAd.setListener(null)
                bannerAd.cleanup()
                mBannerAd = null
            }
        }
    }

    companion object {
        private const val TAG = "AdmobNextGenBannerAdapter"

        /**
         * Placement IDs substituted in test mode, one for standard banners and one for adaptive
         * banners.
         */
        private const val TEST_BANNER = "ca-app-pub-3940256099942544/6300978111"

        private const val TEST_ADAPTIVE_BANNER = "ca-app-pub-3940256099942544/9214589741"
    }
}
