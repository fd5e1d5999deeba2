/*
 * Loads one native or icon ad per request through the ads SDK and hands the result back to the
 * caller through the NativeAdAdapter callbacks. loadNativeAd checks the map, reads its settings,
 * then posts the load to the UI thread, or queues it until SDK init has finished. On that thread
 * AdmobAdsAdapter or AdmobIconAdsAdapter builds and dispatches the request. Either one reports
 * back through a weak reference to the outer adapter, calling notifyNativeAdLoaded or
 * notifyNativeAdFailed. A loaded ad is wrapped in AdmobNativeAd, which copies its display fields,
 * forwards click, impression and paid events, and destroys the ad in unregisterView. Icon requests
 * also share the companion's sHideIconAdChoice flag and CorrelatorPool, so requests that carry the
 * same lid reuse one correlator for two minutes.
 */
package com.xiaomi.mobileads.admob

import ads_mobile_sdk.F4_2
import ads_mobile_sdk.q6_2
import ads_mobile_sdk.zzcio
import ads_mobile_sdk.zzcis
import ads_mobile_sdk.zzciu
import ads_mobile_sdk.zzcjr
import ads_mobile_sdk.zzjx
import ads_mobile_sdk.zzsq

import android.content.Context
import app.adapter.extras.AppHelper
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View

import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd
import com.xiaomi.miglobaladsdk.nativead.api.LoadConfigBean
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter
import com.xiaomi.utils.ThreadHelper

import java.lang.ref.WeakReference

import common.AdLog

/**
 * loadNativeAd is the entry point. Every outcome, early or asynchronous, ends in exactly one
 * notifyNativeAdLoaded or notifyNativeAdFailed call on this instance, unless the instance has been
 * garbage collected by the time the result arrives.
 */
class AdmobNativeAdapter : NativeAdAdapter() {

    companion object {
        /**
         * The public key for the lid extra. loadNativeAdInternal reads the literal "lid" rather
         * than this constant, so renaming one does not change the other.
         */
        const val KEY_LID = "lid"

        private const val TAG = "AdmobNextGenNativeAdapter"

        private const val TEST_NATIVE_UNIT = "ca-app-pub-3940256099942544/2247696110"
        private const val TEST_ICON_UNIT = "ca-app-pub-3940256099942544/1476272466"

        /**
         * This flag is process-wide and shared by every adapter instance. It is read when each
         * icon request is built, so changing it affects only icon requests built afterwards.
         */
        private var sHideIconAdChoice = true

        @JvmStatic
        fun setHideIconAdChoice(hide: Boolean) {
            sHideIconAdChoice = hide
        }

        /**
         * There is one pool for all adapter instances, so two icon requests with the same lid
         * share a correlator even when they come from different adapters.
         */
        private val mCorrelatorPool = CorrelatorPool()
    }

    /**
     * Returns "ab" whatever the argument is. The same string is used by getAdKeyType and
     * AdmobNativeAd.getAdTypeName.
     */
    override fun getReportPkgName(s: String?): String {
        return "ab"
    }

    /**
     * Always 0; the argument is ignored.
     */
    override fun getReportRes(s: String?): Int {
        return 0
    }

    /**
     * Validation and most map reads happen synchronously on the caller's thread, so early failures
     * are reported on that thread. The load itself always runs later on the UI thread.
     */
    override fun loadNativeAd(context: Context?, map: MutableMap<String, Any>) {
        AdLog.info(TAG, "load nativeAd")
        // This check and the null-context check below both report 10009, so the failure code alone
        // cannot tell them apart.
        if (!extrasAreValid(map)) {
            AdLog.error(TAG, "load nativeAd failed, params error")
            notifyNativeAdFailed(10009.toString())
            return
        }

        if (context == null) {
            AdLog.error(TAG, "load nativeAd failed, context is null")
            notifyNativeAdFailed(10009.toString())
            return
        }

        // These values are read now and captured by the Runnable. The map itself is also captured,
        // and it is read again on the UI thread for lid and test mode, so changes made to the map
        // after this call still affect those two values.
        val loadConfigBean = getLoadConfigBean(map)
        val cuppContentUrl = getCUPPContentUrl(loadConfigBean)
        val mediaAspectRadio = getMediaAspectRadio(map)
        val adChoicesOptions = getAdChoicesOptions(loadConfigBean)
        // True whenever the key is present, whatever its value. For example, a value of 7 gives
        // the ANY aspect ratio but still asks for custom mute controls.
        val isRequestCustomMuteThisAd = map.containsKey("native_media_aspect_ratio")

        // A non-String value under "placementid" throws ClassCastException here, before anything
        // is posted, and the try block in loadNativeAdInternal does not catch it.
        val placementId = map["placementid"] as String?
        val priceFloor = AdmobAdapterConfiguration.getPriceFloor(map)
        val isNonPersonalizedAd = AdmobAdapterConfiguration.isNonPersonalizedAdsUser(map)
        // Decides between the icon path and the native path in loadNativeAdInternal.
        val isLoadIcon = getUseIconAPI(loadConfigBean)
        val loadTask = Runnable {
            loadNativeAdInternal(
                isLoadIcon,
                map,
                placementId,
                priceFloor,
                cuppContentUrl,
                adChoicesOptions,
                isNonPersonalizedAd,
                mediaAspectRadio,
                isRequestCustomMuteThisAd
            )
        }
        // If init has already finished, the task is posted right away. Otherwise the enqueue call
        // itself is posted, so addInitFinishTaskQueue is always called from the UI thread.
        if (AdmobAdapterConfiguration.isInitFinish()) {
            ThreadHelper.postOnUiThread(loadTask)
        } else {
            AdLog.info(TAG, "load nativeAd wait for init finish")
            ThreadHelper.postOnUiThread {
                AdmobAdapterConfiguration.addInitFinishTaskQueue(loadTask)
            }
        }
    }

    /**
     * Only delegates to the base class.
     */
    override fun removeAdapterListener() {
        super.removeAdapterListener()
    }

    /**
     * Returns null when the map is null, when the "load_config_adapter" key is missing, or when
     * the value there is not a LoadConfigBean.
     */
    private fun getLoadConfigBean(map: Map<String, Any>?): LoadConfigBean? {
        return if (map != null && map.containsKey("load_config_adapter")) {
            val obj = map["load_config_adapter"]
            if (obj is LoadConfigBean) {
                obj
            } else {
                null
            }
        } else {
            null
        }
    }

    /**
     * Accepts a URL only if it is non-empty and at most 512 characters long. For example, a
     * 600-character URL returns null, and the request is then sent without a content URL.
     */
    private fun getCUPPContentUrl(loadConfigBean: LoadConfigBean?): String? {
        return if (loadConfigBean != null && !TextUtils.isEmpty(loadConfigBean.cuppContentUrl) && loadConfigBean.cuppContentUrl.length <= 512) {
            loadConfigBean.cuppContentUrl
        } else {
            null
        }
    }

    /**
     * Maps three positionAB values to their corners. Any other value, and a null bean, keeps the
     * TOP_RIGHT default.
     */
    private fun getAdChoicesOptions(loadConfigBean: LoadConfigBean?): z4.AdChoicesPlacement {
        var options = z4.AdChoicesPlacement.TOP_RIGHT
        if (loadConfigBean != null) {
            when (loadConfigBean.positionAB) {
                LoadConfigBean.NativeAdOptions.ADCHOICES_TOP_LEFT -> options =
                    z4.AdChoicesPlacement.TOP_LEFT
                LoadConfigBean.NativeAdOptions.ADCHOICES_BOTTOM_LEFT -> options =
                    z4.AdChoicesPlacement.BOTTOM_LEFT
                LoadConfigBean.NativeAdOptions.ADCHOICES_BOTTOM_RIGHT -> options =
                    z4.AdChoicesPlacement.BOTTOM_RIGHT
                else -> {}
            }
        }
        return options
    }

    /**
     * Accepts either the enum itself or an Int code from 0 to 4. For example, 2 gives LANDSCAPE,
     * while 9, a String, or a missing key gives ANY.
     */
    private fun getMediaAspectRadio(map: Map<String, Any>?): E4.NativeMediaAspectRatio {
        var aspectRatio = E4.NativeMediaAspectRatio.ANY
        if (map != null && map.containsKey("native_media_aspect_ratio")) {
            val ratio = map["native_media_aspect_ratio"]
            if (ratio is E4.NativeMediaAspectRatio) {
                aspectRatio = ratio
            } else if (ratio is Int) {
                when (ratio) {
                    1 -> aspectRatio = E4.NativeMediaAspectRatio.ANY
                    2 -> aspectRatio = E4.NativeMediaAspectRatio.LANDSCAPE
                    3 -> aspectRatio = E4.NativeMediaAspectRatio.PORTRAIT
                    4 -> aspectRatio = E4.NativeMediaAspectRatio.SQUARE
                    0 -> aspectRatio = E4.NativeMediaAspectRatio.UNKNOWN
                }
            }
        }
        return aspectRatio
    }

    /**
     * A null config yields false. Any Throwable raised while reading isIconNative is printed and
     * also treated as false, so a config that throws falls back to the native path.
     */
    private fun getUseIconAPI(adConfig: LoadConfigBean?): Boolean {
        return if (adConfig == null) {
            false
        } else {
            var isIconAd = false
            try {
                isIconAd = adConfig.isIconNative
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            isIconAd
        }
    }

    /**
     * Runs on the UI thread. A throw during construction or inside loadAds is reported as 10003.
     * Failures reported later by SDK callbacks run asynchronously and never reach this catch. The
     * finally block keeps traceBegin and traceEnd paired on every path.
     */
    private fun loadNativeAdInternal(
        isLoadIcon: Boolean,
        map: MutableMap<String, Any>,
        placementId: String?,
        rusd: String?,
        cuppContentUrl: String?,
        adChoicesPlacement: z4.AdChoicesPlacement,
        isNonPersonalizedAd: Boolean,
        mediaAspectRatio: E4.NativeMediaAspectRatio,
        isRequestCustomMuteThisAd: Boolean
    ) {
        try {
            AdmobAdapterConfiguration.traceBegin("load ${if (isLoadIcon) "icon" else "native"}")
            if (isLoadIcon) {
                // A lid that is missing or not a String stays null, and the icon request then gets
                // no pooled correlator.
                var lid: String? = null
                if (map.containsKey("lid")) {
                    val lidObj = map["lid"]
                    if (lidObj is String) lid = lidObj
                }
                // The icon path ignores the aspect ratio and custom-mute settings, and it takes
                // its icon placement from the global sIconAdPlacement.
                AdmobIconAdsAdapter(
                    placementId,
                    rusd,
                    cuppContentUrl,
                    adChoicesPlacement,
                    AdmobAdapterConfiguration.sIconAdPlacement,
                    isNonPersonalizedAd,
                    lid,
                    isTestMode(map),
                    this
                ).loadAds()
            } else {
                // Only the native path passes the media aspect ratio and the custom-mute flag. It
                // never passes a lid.
                AdmobAdsAdapter(
                    placementId,
                    rusd,
                    cuppContentUrl,
                    mediaAspectRatio,
                    adChoicesPlacement,
                    isRequestCustomMuteThisAd,
                    isNonPersonalizedAd,
                    isTestMode(map),
                    this
                ).loadAds()
            }
        } catch (e: Throwable) {
            AdLog.exception(TAG, "Admob load ad failed", e)
            this.notifyNativeAdFailed(10003.toString())
        } finally {
            AdmobAdapterConfiguration.traceEnd()
        }
    }

    /**
     * Builds and dispatches one native request. The outer adapter is held weakly, so a pending
     * request does not keep it alive. If it has been collected, the result is logged and dropped.
     */
    class AdmobAdsAdapter(
        private val mPlacementId: String?,
        private val mRusd: String?,
        private val mCuppContentUrl: String?,
        private val mMediaAspectRatio: E4.NativeMediaAspectRatio,
        private val mAdChoicesPlacement: z4.AdChoicesPlacement,
        private val mIsCustomControlsRequested: Boolean,
        private val mIsNonPersonalizedAd: Boolean,
        private val mIsTestMode: Boolean,
        adapter: AdmobNativeAdapter
    ) {

        /**
         * Registers callbacks only when the ad has media content with a video controller. Each
         * callback re-posts to the UI thread, because the SDK may call it on another thread.
         */
        private fun registerVideoLifecycleCallbacks(admobNativeAd: AdmobNativeAd<*>) {
            admobNativeAd.getMediaContent()?.let {
                it.videoController?.setVideoLifecycleCallbacks(
                    object : z4.VideoLifecycleCallbacks {
                        override fun onVideoEnd() {
                            AdLog.info(TAG, "onVideoEnd")
                            ThreadHelper.postOnUiThread { admobNativeAd.notifyVideoEnd() }
                        }

                        override fun onVideoMute(muted: Boolean) {
                            AdLog.info(TAG, "onVideoMute")
                            ThreadHelper.postOnUiThread { admobNativeAd.notifyVideoMute(muted) }
                        }

                        override fun onVideoPause() {
                            AdLog.info(TAG, "onVideoPause")
                            ThreadHelper.postOnUiThread { admobNativeAd.notifyVideoPause() }
                        }

                        override fun onVideoPlay() {
                            AdLog.info(TAG, "onVideoPlay")
                            ThreadHelper.postOnUiThread { admobNativeAd.notifyVideoPlay() }
                        }

                        override fun onVideoStart() {
                            AdLog.info(TAG, "onVideoStart")
                            ThreadHelper.postOnUiThread { admobNativeAd.notifyVideoStart() }
                        }
                    }
                )
            }
        }

        /**
         * Every later read of the outer adapter goes through get(). A null result means the
         * adapter was collected, and in that case nothing is reported.
         */
        val mAdapterRef = WeakReference<AdmobNativeAdapter>(adapter)

        fun loadAds() {
            // If the adapter is already gone, this returns silently and no failure callback is
            // made.
            val adapter = mAdapterRef.get() ?: return
            // Repeats the init check that loadNativeAd made. Reaching this point before init has
            // finished reports 10020.
            if (!AdmobAdapterConfiguration.isInitFinish()) {
                AdLog.error(TAG, "load nativeAd failed, init not finish")
                adapter.notifyNativeAdFailed(10020.toString())
                return
            }
            if (TextUtils.isEmpty(mPlacementId)) {
                AdLog.error(TAG, "load nativeAd failed, placementId is null")
                adapter.notifyNativeAdFailed(10009.toString())
                return
            }
            // Extras are optional. For example, a non-personalized user with a price floor of
            // "0.5" gets {npa:"1", rusd:"0.5"}, and neither key is added when it does not apply.
            val extras = Bundle()
            if (mIsNonPersonalizedAd) {
                AdLog.debug(TAG, "load nativeAd set isNonPersonalizedAd")
                extras.putString("npa", "1")
            }
            if (!TextUtils.isEmpty(mRusd)) {
                extras.putString("rusd", mRusd)
                AdLog.debug(TAG, "load nativeAd rusd: $mRusd")
            }
            var placementId: String? = mPlacementId
            // Test mode swaps in the test unit unless isSystemPropTest is true. The ft_ctype extra
            // is added in test mode in both cases.
            if (mIsTestMode) {
                if (!AdmobAdapterConfiguration.isSystemPropTest()) {
                    AdLog.debug(TAG, "Admob load native test ad unit")
                    placementId = TEST_NATIVE_UNIT
                }
                val ftCType = AdmobAdapterConfiguration.getFtCType()
                if (!TextUtils.isEmpty(ftCType)) {
                    AdLog.debug(TAG, "test ad type:$ftCType")
                    extras.putString("ft_ctype", ftCType)
                }
            }

            // Only NATIVE is requested here. The checks below reject an empty list, CUSTOM_NATIVE,
            // and any list that contains BANNER.
            val nativeAdTypes = listOf(E4.NativeAdType.NATIVE)
            // These empty containers fill positional slots of NativeAdRequest, so their order must
            // match its parameter order.
            val stringSet = LinkedHashSet<String>()
            val stringMap = LinkedHashMap<String, String>()
            var requestExtras = Bundle()
            val firstStringSet = HashSet<String>()
            val secondStringSet = HashSet<String>()
            val adapterExtras = LinkedHashMap<String, Bundle>()
            if (AppHelper::class.java == AppHelper::class.java) {
                requestExtras = extras.deepCopy()
            } else {
                adapterExtras[AppHelper::class.java.name] = extras.deepCopy()
            }
            // An empty URL becomes null, so the request carries no content URL.
            val contentUrl: String? = if (!TextUtils.isEmpty(mCuppContentUrl)) mCuppContentUrl else null
            if (contentUrl != null && contentUrl.isEmpty()) {
                throw IllegalArgumentException("Content URL must be non-empty.")
            }

            // Combines the unit, the extras, the aspect ratio, the AdChoices corner, and
            // VideoOptions. VideoOptions takes the global sStartMuted plus the custom-controls
            // flag.
            val nativeAdOptions = E4.NativeAdRequest(
                placementId,
                stringSet,
                contentUrl,
                stringMap,
                requestExtras,
                firstStringSet,
                secondStringSet,
                adapterExtras,
                nativeAdTypes.toList(),
                emptyList<Any>(),
                false,
                mMediaAspectRatio,
                mAdChoicesPlacement,
                z4.VideoOptions(AdmobAdapterConfiguration.sStartMuted, mIsCustomControlsRequested),
                emptyList<Any>()
            )
            // Each result handler re-posts to the UI thread and checks the weak reference there.
            // That way the outer adapter is always notified on the UI thread, and only if it still
            // exists.
            val nativeAdLoadListener: E4.NativeAdLoaderCallback = object : E4.NativeAdLoaderCallback {

                // Video callbacks are registered before the adapter check, so a wrapped ad whose
                // adapter has been released still has its video callbacks set.
                override fun onCustomNativeAdLoaded(customNativeAd: E4.CustomNativeAd) {
                    ThreadHelper.postOnUiThread {
                        AdLog.error(TAG, "onCustomNativeAdLoaded:$customNativeAd")
                        val admobNativeAd = AdmobNativeAd(customNativeAd, mIsTestMode)
                        registerVideoLifecycleCallbacks(admobNativeAd)
                        val adapter = mAdapterRef.get() ?: run {
                            AdLog.debug(TAG, "Admob adapter released")
                            return@postOnUiThread
                        }
                        adapter.notifyNativeAdLoaded(admobNativeAd, true)
                    }
                }

                // The headline is logged through the same NativeAdImpl cast that setUpData relies
                // on.
                override fun onNativeAdLoaded(nativeAd: E4.NativeAd) {
                    ThreadHelper.postOnUiThread {
                        AdLog.info(TAG, "onNativeAdLoaded: ${(nativeAd as E4.NativeAdImpl).headline}")
                        val admobNativeAd = AdmobNativeAd(nativeAd, mIsTestMode)
                        registerVideoLifecycleCallbacks(admobNativeAd)
                        val adapter = mAdapterRef.get() ?: run {
                            AdLog.debug(TAG, "Admob adapter released")
                            return@postOnUiThread
                        }
                        adapter.notifyNativeAdLoaded(admobNativeAd, true)
                    }
                }

                // Left empty because this request never asks for banner ads.
                override fun onBannerAdLoaded(bannerAd: banner.BannerAd) {

                }

                // The SDK error code's value is forwarded as a string, in place of the adapter's
                // own codes.
                override fun onAdFailedToLoad(loadAdError: z4.LoadAdError) {
                    ThreadHelper.postOnUiThread {
                        AdLog.error(
                            TAG,
                            "onAdFailedToLoad, code:${loadAdError.code},msg:${loadAdError.message}"
                        )
                        val adapter = mAdapterRef.get() ?: run {
                            AdLog.debug(TAG, "Admob adapter released")
                            return@postOnUiThread
                        }
                        adapter.notifyNativeAdFailed(loadAdError.code.value.toString())
                    }
                }
            }

            // Reject invalid combinations of requested native ad types before dispatching the request.
            val adTypes = nativeAdOptions.nativeAdTypes
            // Failures are built with INVALID_REQUEST and a message. The success case wraps Unit,
            // and the zzcio type check below tells the two apart.
            val validation: Any = if (adTypes.isEmpty()) {
                zzcis("Native ad types cannot be empty.", zzcjr.INVALID_REQUEST)
            } else if (adTypes.contains(E4.NativeAdType.CUSTOM_NATIVE)) {
                zzcis(
                    "When requesting custom native ads, you must set at least one custom format ID.",
                    zzcjr.INVALID_REQUEST
                )
            } else {
                val bannerType = E4.NativeAdType.BANNER
                // A list that holds only BANNER and a list that mixes BANNER with other types get
                // different messages. For example, [BANNER] gets the first and [NATIVE, BANNER]
                // gets the second.
                if (adTypes.contains(bannerType) && adTypes.size == 1) {
                    zzcis(
                        "A native ad request for banner ads only is not allowed. Suggested action: Use BannerAd to request banner ads.",
                        zzcjr.INVALID_REQUEST
                    )
                } else if (adTypes.contains(bannerType)) {
                    zzcis(
                        "When requesting a banner ad, you must set at least one AdSize. Suggested action: Call NativeRequest.setAdSizes() with at least one ad size.",
                        zzcjr.INVALID_REQUEST
                    )
                } else {
                    zzciu(Unit)
                }
            }
            // On failure the listener is called directly, but its handler still posts to the UI
            // thread, so the failure reaches the adapter asynchronously like any SDK error.
            if (validation is zzcio) {
                nativeAdLoadListener.onAdFailedToLoad(
                    z4.LoadAdError(z4.AdError.ErrorCode.INVALID_REQUEST, F4_2.e(validation), null)
                )
            } else {
                // Each builder setter receives the same request object. The builder is marked
                // NATIVE, built, and dispatched together with the listener.
                val sdk = zzjx.zza
                val dispatcher = sdk.zza().zzc()
                val requestBuilder = sdk.zza().zzl()
                requestBuilder.zze(nativeAdOptions)
                requestBuilder.zzd(nativeAdOptions)
                requestBuilder.zzi(nativeAdOptions)
                requestBuilder.zzh(nativeAdOptions)
                requestBuilder.zzc(zzsq.NATIVE)
                requestBuilder.zzb(false)
                val requestComponent = requestBuilder.zzg().zzc()
                dispatcher.zzb(E4.NativeAdLoadTask(requestComponent, nativeAdLoadListener, null))
            }
        }
    }

    /**
     * The icon counterpart of AdmobAdsAdapter. Both placements are nullable and get defaults, a
     * lid can select a pooled correlator, no video callbacks are registered, and there is no
     * ad-type validation step.
     */
    class AdmobIconAdsAdapter(
        private val mPlacementId: String?,
        private val mRusd: String?,
        private val mCuppContentUrl: String?,
        private val mAdChoicesPlacement: z4.AdChoicesPlacement?,
        private val mIconAdPlacement: A4.IconAdPlacement?,
        private val mIsNonPersonalizedAd: Boolean,
        private val mLid: String?,
        private val mIsTestMode: Boolean,
        adapter: AdmobNativeAdapter
    ) {

        val mAdapterRef: WeakReference<AdmobNativeAdapter>

        init {
            // The weak reference is set here. loadAds and both result handlers check it before
            // notifying.
            this.mAdapterRef = WeakReference(adapter)
        }

        fun loadAds() {
            // If the adapter has been collected, this returns silently and no failure callback is
            // made.
            val adapter = mAdapterRef.get() ?: return
            if (!AdmobAdapterConfiguration.isInitFinish()) {
                AdLog.error(TAG, "load IconAd failed, init not finish")
                adapter.notifyNativeAdFailed(10020.toString())
                return
            }
            if (TextUtils.isEmpty(mPlacementId)) {
                AdLog.error(TAG, "load IconAd failed, placementId is null")
                adapter.notifyNativeAdFailed(10009.toString())
                return
            }

            val extras = Bundle()
            if (mIsNonPersonalizedAd) {
                AdLog.debug(TAG, "load IconAd set isNonPersonalizedAd")
                extras.putString("npa", "1")
            }
            if (!TextUtils.isEmpty(mRusd)) {
                extras.putString("rusd", mRusd)
                AdLog.debug(TAG, "load IconAd rusd: $mRusd")
            }
            var placementId = mPlacementId
            if (mIsTestMode) {
                if (!AdmobAdapterConfiguration.isSystemPropTest()) {
                    AdLog.debug(TAG, "Admob load icon test ad unit")
                    placementId = TEST_ICON_UNIT
                }

                val ftCType = AdmobAdapterConfiguration.getFtCType()
                if (!TextUtils.isEmpty(ftCType)) {
                    AdLog.debug(TAG, "test ad type:$ftCType")
                    extras.putString("ft_ctype", ftCType)
                }
            }

            val stringSet = LinkedHashSet<String>()
            val stringMap = LinkedHashMap<String, String>()
            var requestExtras = Bundle()
            val firstStringSet = HashSet<String>()
            val secondStringSet = HashSet<String>()
            val adapterExtras = LinkedHashMap<String, Bundle>()

            // The flag must be added before the deepCopy below, because extras added after the
            // copy never reach the request.
            if (sHideIconAdChoice) {
                AdLog.debug(TAG, "hide icon adChoices")
                extras.putString("ad_transparency_url_requested", "1")
            }

            if (AppHelper::class.java == AppHelper::class.java) {
                requestExtras = extras.deepCopy()
            } else {
                adapterExtras[AppHelper::class.java.name] = extras.deepCopy()
            }
            val contentUrl: String? = if (!TextUtils.isEmpty(mCuppContentUrl)) mCuppContentUrl else null
            if (contentUrl != null && contentUrl.isEmpty()) {
                throw IllegalArgumentException("Content URL must be non-empty.")
            }
            // loadNativeAdInternal always passes an AdChoices placement, but sIconAdPlacement may
            // be null, so these defaults can apply.
            val iconAdPlacement = mIconAdPlacement ?: A4.IconAdPlacement.UNSPECIFIED
            val adChoicesPlacement = mAdChoicesPlacement ?: z4.AdChoicesPlacement.TOP_RIGHT

            // A pooled correlator is fetched only for a non-empty lid, and the pool returns null
            // before init. For example, two icon requests with lid "a" within two minutes get the
            // same correlator.
            val correlatorByPool =
                if (!TextUtils.isEmpty(mLid)) mCorrelatorPool.getCorrelatorByLid(mLid) else null
            if (correlatorByPool != null) {
                AdLog.debug(TAG, "load IconAd with correlator:$correlatorByPool, lid:$mLid")
            }
            // When no pooled correlator exists, the request gets an empty correlator string.
            val correlator = correlatorByPool ?: ""

            val adRequestParams = A4.IconAdRequest(
                placementId,
                stringSet,
                contentUrl,
                stringMap,
                requestExtras,
                firstStringSet,
                secondStringSet,
                adapterExtras,
                iconAdPlacement,
                adChoicesPlacement,
                correlator
            )

            // Icon results follow the same UI-thread and weak-reference pattern as the native
            // listener.
            val iconAdLoadListener = object : z4.AdLoadCallback<A4.IconAd> {

                override fun onAdLoaded(ad: A4.IconAd) {
                    ThreadHelper.postOnUiThread {
                        // Relies on the IconAdImpl cast, the same one setUpIconData uses.
                        AdLog.info(TAG, "Icon onAdLoaded: ${(ad as A4.IconAdImpl).headline}")
                        val admobNativeAd = AdmobNativeAd(ad, mIsTestMode)
                        val adapter = mAdapterRef.get() ?: run {
                            AdLog.debug(TAG, "Icon adapter released")
                            return@postOnUiThread
                        }
                        adapter.notifyNativeAdLoaded(admobNativeAd, true)
                    }
                }

                override fun onAdFailedToLoad(loadAdError: z4.LoadAdError) {
                    ThreadHelper.postOnUiThread {
                        AdLog.error(
                            TAG,
                            "Icon onAdFailedToLoad, code:${loadAdError.code},msg:${loadAdError.message}"
                        )
                        val adapter = mAdapterRef.get() ?: run {
                            AdLog.debug(TAG, "Icon adapter released")
                            return@postOnUiThread
                        }
                        adapter.notifyNativeAdFailed(loadAdError.code.value.toString())
                    }
                }
            }

            // The icon builder receives the request object directly in some setters and q6_2.a of
            // it in others. It is marked ICON and dispatched without the validation the native
            // path runs.
            val sdk = zzjx.zza
            val requestBuilder = sdk.zza().zzj()
            requestBuilder.zza(adRequestParams)
            requestBuilder.zzf(adRequestParams)
            requestBuilder.zze(adRequestParams)
            requestBuilder.zzd(adRequestParams)
            requestBuilder.zzi(q6_2.a(adRequestParams))
            requestBuilder.zzh(q6_2.a(adRequestParams))
            requestBuilder.zzc(zzsq.ICON)
            requestBuilder.zzb(false)
            val requestComponent = requestBuilder.zzg().zzc()
            sdk.zza().zzc().zzb(A4.IconAdLoadTask(requestComponent, iconAdLoadListener, null))
        }
    }

    /**
     * Wraps a unified native ad (E4.NativeAd), a custom native ad (E4.CustomNativeAd) or an icon ad (A4.IconAd). Text and
     * image fields are filled only for unified and icon ads. A custom ad gets event callbacks but
     * no data.
     */
    class AdmobNativeAd<T : z4.Ad>(mNativeAd: T, isTestAd: Boolean) :
        BaseNativeAd() {

        /**
         * Cleared to null by unregisterView. After that, hasExpired returns true and getAdObject
         * returns null.
         */
        private var mNativeAd: T? = mNativeAd
        /**
         * Stays at -1 until onAdPaid arrives, so getAdValue returns -1.0 for an ad that has not
         * been paid. The currency stays "USD" until then.
         */
        private var mAdValue: Long = -1L
        private var mAdCurrencyCode = "USD"

        /**
         * Impressions are routed through this helper. onAdImpression calls delayImpressionOnce and
         * onAdPaid calls impressionOnceNow, for both unified and icon ads.
         */
        val mDelayImpressionOnceHelper = AdmobDelayImpressionOnceHelper(this)

        /**
         * The test flag is set first. Data is copied only for unified and icon ads, so a custom ad
         * keeps the base defaults. The listener is attached for all three kinds.
         */
        init {
            this.setIsTestAd(isTestAd)
            if (mNativeAd is E4.NativeAd) {
                this.setUpData(mNativeAd as E4.NativeAd?)
            } else if (mNativeAd is A4.IconAd) {
                this.setUpIconData(mNativeAd as A4.IconAd?)
            }
            this.setUpListener(mNativeAd)
        }

        /**
         * A null headline becomes "". The icon URL is set only when the icon has a URI. An image
         * without a URI gives "", and a missing image leaves the cover unset. Body and call to
         * action are copied as they are, even if null.
         */
        private fun setUpData(nativeAd: E4.NativeAd?) {
            if (nativeAd == null) {
                AdLog.error(TAG, "nativeAd is null")
                return
            }
            val unifiedNativeAd = nativeAd as E4.NativeAdImpl
            this.title = unifiedNativeAd.headline ?: ""
            val adIcon = unifiedNativeAd.icon
            if (adIcon != null && adIcon.uri != null) {
                this.adIconUrl = adIcon.uri.toString()
            }
            val adCoverImage = unifiedNativeAd.image
            if (adCoverImage != null) {
                this.adCoverImageUrl = if (adCoverImage.uri == null) "" else adCoverImage.uri.toString()
            }
            this.adBody = unifiedNativeAd.body
            this.adCallToAction = unifiedNativeAd.callToAction
            val nativeAdData = unifiedNativeAd.g
            // The response ID is recorded only when zzh() returns a non-null value.
            if (nativeAdData.zzh() != null) {
                setAdmobRespnseId(nativeAdData.zzh().responseId)
            }
            val starRate = unifiedNativeAd.starRating
            // Only a finite rating is copied. NaN or infinity leaves adStarRate unchanged.
            if (starRate != null && !java.lang.Double.isNaN(starRate) && !java.lang.Double.isInfinite(
                    starRate
                )
            ) {
                this.adStarRate = starRate
            }
        }

        /**
         * Icon ads have no cover image or body. The response ID comes from the icon's inner
         * nativeAd.
         */
        private fun setUpIconData(iconAd: A4.IconAd?) {
            if (iconAd == null) {
                AdLog.error(TAG, "iconAd is null")
                return
            }
            val iconAdImpl = iconAd as A4.IconAdImpl
            this.title = iconAdImpl.headline ?: ""
            val adIcon = iconAdImpl.icon
            if (adIcon != null && adIcon.uri != null) {
                this.adIconUrl = adIcon.uri.toString()
            }
            this.adCallToAction = iconAdImpl.callToAction
            val nativeAd = iconAdImpl.nativeAd
            if (nativeAd.g.zzh() != null) {
                setAdmobRespnseId(nativeAd.g.zzh().responseId)
            }
            val starRate = iconAdImpl.starRating
            if (starRate != null && !java.lang.Double.isNaN(starRate) && !java.lang.Double.isInfinite(
                    starRate
                )
            ) {
                this.adStarRate = starRate
            }
        }

        /**
         * Unified and custom ads share the native event callback, and icon ads get their own. Each
         * one is attached by casting to its Impl class.
         */
        private fun setUpListener(ad: T?) {
            if (ad is E4.NativeAd) {
                val callback = createNativeAdEventCallback()
                val unifiedNativeAd = ad as E4.NativeAdImpl
                unifiedNativeAd.adEventCallback = callback
            } else if (ad is E4.CustomNativeAd) {
                val callback = createNativeAdEventCallback()
                val customNativeAd = ad as E4.CustomNativeAdImpl
                customNativeAd.adEventCallback = callback
            } else if (ad is A4.IconAd) {
                val callback = createIconAdEventCallback()
                val iconAd = ad as A4.IconAdImpl
                iconAd.adEventCallback = callback
            }
        }

        /**
         * A swipe gesture and a normal click both report a single click. Full-screen show,
         * dismiss, and show-failure events are only logged.
         */
        private fun createNativeAdEventCallback(): E4.NativeAdEventCallback {
            return object : E4.NativeAdEventCallback {
                override fun onAdSwipeGestureClicked() {
                    AdLog.info(TAG, "onAdSwipeGestureClicked")
                    ThreadHelper.postOnUiThread(
                        Runnable {
                            notifyNativeAdClick(this@AdmobNativeAd)
                        }
                    )
                }

                override fun onAdClicked() {
                    AdLog.info(TAG, "onAdClicked")
                    ThreadHelper.postOnUiThread(
                        Runnable {
                            notifyNativeAdClick(this@AdmobNativeAd)
                        }
                    )
                }

                override fun onAdDismissedFullScreenContent() {
                    AdLog.info(TAG, "onAdDismissedFullScreenContent")
                }

                override fun onAdFailedToShowFullScreenContent(adError: z4.AdError) {
                    AdLog.error(
                        TAG,
                        "onAdFailedToShowFullScreenContent, code:${adError.code},msg:${adError.message}"
                    )
                }

                override fun onAdImpression() {
                    AdLog.info(TAG, "onAdImpression")
                    mDelayImpressionOnceHelper.delayImpressionOnce()
                }

                /**
                 * The value and currency are stored before the impression is forced, so any code
                 * that reads getAdValue while handling that impression sees the paid value. The
                 * stored Long is returned unscaled, for example 1500 becomes 1500.0.
                 */
                override fun onAdPaid(adValue: z4.AdValue) {
                    mAdCurrencyCode = adValue.currencyCode
                    mAdValue = adValue.value
                    AdLog.info(
                        TAG,
                        "onAdPaid, value:$mAdValue,currency:$mAdCurrencyCode"
                    )
                    mDelayImpressionOnceHelper.impressionOnceNow()
                }

                override fun onAdShowedFullScreenContent() {
                    AdLog.info(TAG, "onAdShowedFullScreenContent")
                }
            }
        }

        private fun createIconAdEventCallback(): A4.IconAdEventCallback {
            return object : A4.IconAdEventCallback {
                override fun onAdClicked() {
                    AdLog.info(TAG, "onAdClicked")
                    ThreadHelper.postOnUiThread(
                        Runnable { notifyNativeAdClick(this@AdmobNativeAd) }
                    )
                }

                override fun onAdDismissedFullScreenContent() {
                    AdLog.info(
                        TAG,
                        "onAdDismissedFullScreenContent"
                    )
                }

                override fun onAdFailedToShowFullScreenContent(adError: z4.AdError) {
                    AdLog.error(
                        TAG,
                        "onAdFailedToShowFullScreenContent, code:${adError.code},msg:${adError.message}"
                    )
                }

                override fun onAdImpression() {
                    AdLog.info(TAG, "onAdImpression")
                    mDelayImpressionOnceHelper.delayImpressionOnce()
                }

                /**
                 * Handled the same way as the native onAdPaid: store the value first, then force
                 * the impression.
                 */
                override fun onAdPaid(adValue: z4.AdValue) {
                    mAdCurrencyCode = adValue.currencyCode
                    mAdValue = adValue.value
                    AdLog.info(
                        TAG,
                        "onAdPaid, value:$mAdValue,currency:$mAdCurrencyCode"
                    )
                    mDelayImpressionOnceHelper.impressionOnceNow()
                }

                override fun onAdShowedFullScreenContent() {
                    AdLog.info(
                        TAG,
                        "onAdShowedFullScreenContent"
                    )
                }
            }
        }

        /**
         * All three overloads return true without touching the given views.
         */
        override fun registerViewForInteraction(view: View): Boolean {
            return true
        }

        override fun registerViewForInteraction(view: View, adIcons: List<View>): Boolean {
            return true
        }

        override fun registerViewForInteraction(
            view: View,
            adIcons: List<View>,
            vararg variableViews: View
        ): Boolean {
            return true
        }

        /**
         * Returns "USD" until onAdPaid sets the currency.
         */
        override fun getAdCurrencyCode(): String {
            return mAdCurrencyCode
        }

        override fun getAdValue(): Double {
            return mAdValue.toDouble()
        }

        override fun getAdObject(): Any? {
            return mNativeAd
        }

        override fun getAdTypeName(): String? {
            return "ab"
        }

        /**
         * Also counts as expired once unregisterView has destroyed and cleared the ad.
         */
        override fun hasExpired(): Boolean {
            return super.hasExpired() || mNativeAd == null
        }

        /**
         * Returns false for custom ads, and for any ad after unregisterView has cleared it.
         */
        override fun isNativeAd(): Boolean {
            return mNativeAd is E4.NativeAd || mNativeAd is A4.IconAd
        }

        /**
         * Icon ads have no media content and return null. So do cleared ads, which is why
         * registerVideoLifecycleCallbacks skips them.
         */
        fun getMediaContent(): E4.MediaContent? {
            val nativeAd = mNativeAd
            return if (nativeAd is E4.NativeAd) {
                (nativeAd as E4.NativeAdImpl).mediaContent
            } else if (nativeAd is E4.CustomNativeAd) {
                (nativeAd as E4.CustomNativeAdImpl).mediaContent
            } else {
                null
            }
        }

        /**
         * Callbacks are detached before destroy so that no events reach this wrapper during or
         * after teardown. Because of the null check, a second call does nothing.
         */
        override fun unregisterView() {
            super.unregisterView()
            if (mNativeAd != null) {
                if (mNativeAd is E4.CustomNativeAd) {
                    val customNativeAd = mNativeAd as E4.CustomNativeAdImpl
                    customNativeAd.adEventCallback = null
                } else if (mNativeAd is E4.NativeAd) {
                    val unifiedNativeAd = mNativeAd as E4.NativeAdImpl
                    unifiedNativeAd.adEventCallback = null
                    unifiedNativeAd.mediaContent?.let {
                        it.videoController?.setVideoLifecycleCallbacks(null)
                    }
                } else if (mNativeAd is A4.IconAd) {
                    val iconAd = mNativeAd as A4.IconAdImpl
                    iconAd.adEventCallback = null
                }
                // isNativeAd is read before the ad is cleared. Unified and icon ads are traced as
                // "destroy nativeAd", and custom ads as "destroy icon".
                AdmobAdapterConfiguration.traceBegin("destroy ${if (isNativeAd()) "nativeAd" else "icon"}")
                mNativeAd?.destroy()
                AdmobAdapterConfiguration.traceEnd()
                mNativeAd = null
            }
        }
    }

    // Keeps one correlator per lid on the main thread; each entry is dropped after CORRELATOR_LIFE_TIME_MILLIES.
    class CorrelatorPool : Handler(Looper.getMainLooper()) {

        /**
         * The only message type this handler sends or acts on.
         */
        private val MSG_REMOVE_CORRELATOR = 1
        /**
         * 2 × 60 × 1000 = 120000 ms. The time counts from when the correlator is created, not from
         * its last use.
         */
        private val CORRELATOR_LIFE_TIME_MILLIES = 2 * 60 * 1000L
        private val mIconAdsCorrelator = HashMap<String, String>()

        /**
         * Returns null for a null lid or before init. Otherwise it returns the cached correlator
         * or creates one. A removal message is scheduled only at creation, so an entry made at t=0
         * and reused at t=100s is still dropped at t=120s, and the next call creates a new one.
         */
        fun getCorrelatorByLid(lid: String?): String? {
            if (lid == null) {
                return null
            }
            if (!AdmobAdapterConfiguration.isInitFinish()) {
                return null
            }
            // The lock guards the map against concurrent calls and against the removal done in
            // handleMessage.
            synchronized(mIconAdsCorrelator) {
                var correlator = mIconAdsCorrelator[lid]
                if (correlator == null) {
                    correlator = zzjx.zza.zza().zzx().zza()
                    obtainMessage(MSG_REMOVE_CORRELATOR).apply {
                        obj = lid
                        sendMessageDelayed(this, CORRELATOR_LIFE_TIME_MILLIES)
                    }
                    mIconAdsCorrelator[lid] = correlator
                }
                return correlator
            }
        }

        /**
         * Runs on the main looper when an entry's two minutes are up. It removes that lid, and the
         * next request with that lid gets a new correlator.
         */
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == MSG_REMOVE_CORRELATOR) {
                (msg.obj as String?)?.let { lid ->
                    synchronized(mIconAdsCorrelator) {
                        mIconAdsCorrelator.remove(lid)
                    }
                }
            }
        }
    }

    /**
     * 3600000 ms is one hour.
     */
    override fun getDefaultCacheTime(): Long {
        return 3600000L
    }

    /**
     * The same "ab" key used by getReportPkgName and getAdTypeName.
     */
    override fun getAdKeyType(): String {
        return "ab"
    }
}
