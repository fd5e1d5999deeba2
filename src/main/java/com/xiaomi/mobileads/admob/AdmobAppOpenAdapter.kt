/*
 * Loads and shows app-open ads for the mediation layer through the ad SDK's next-gen app-open API.
 * loadNativeAd checks the extras and context, keeps the caller's callbacks weakly, and runs a load
 * task on the UI thread, either at once or queued until AdmobAdapterConfiguration reports that
 * init has finished. That task builds an inner AdmobAppOpenAd, whose load() assembles the request
 * extras and starts the SDK load. On success the load callback stores the ad, attaches an event
 * callback and reports back to the adapter. Showing through registerViewForInteraction(Activity)
 * needs a loaded ad, and unregisterView detaches and destroys it.
 */
package com.xiaomi.mobileads.admob

import common.AdLog
import ads_mobile_sdk.zzjx
import ads_mobile_sdk.zzsq
import z4.AdError
import z4.AdLoadCallback
import z4.AdRequest
import z4.AdValue
import z4.LoadAdError
import app.adapter.extras.AppHelper
import app.ads5.AdsSdkApi
import app.ads5.AppOpenAdWrapper
import com.google.android.libraries.ads.mobile.sdk.appopen.AppOpenAdEventCallback
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import android.view.View
import com.xiaomi.miglobaladsdk.appopenad.AppOpenAdCallback
import com.xiaomi.miglobaladsdk.interstitialad.InterstitialAdCallback
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter
import com.xiaomi.utils.ThreadHelper
import java.lang.ref.WeakReference
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.LinkedHashSet

class AdmobAppOpenAdapter : NativeAdAdapter() {
    /**
     * Held weakly so the adapter does not keep the caller's callback alive; it is set only when
     * extras["extra_object"] implements InterstitialAdCallback, and it gets only the dismiss
     * event.
     */
    private var mWeakCallback: WeakReference<InterstitialAdCallback>? = null
    /**
     * Set only when the same extra implements AppOpenAdCallback; an object implementing both
     * interfaces fills both fields. It gets only show errors.
     */
    private var mOpenWeakCallback: WeakReference<AppOpenAdCallback>? = null

    override fun getDefaultCacheTime(): Long {
        // 4 * 60 * 60 * 1000 = 14,400,000 ms, i.e. a loaded ad is cached for four hours by
        // default.
        return 4 * 60 * 60 * 1000L
    }

    override fun loadNativeAd(context: Context?, extras: Map<String, Any?>) {
        AdLog.i(TAG, "load appOpenAd")
        // Both early failures report the same code, 10009, so a caller cannot tell bad extras from
        // a null context by the code alone.
        if (!extrasAreValid(extras)) {
            AdLog.e(TAG, "load appOpenAd failed, params error")
            notifyNativeAdFailed(10009.toString())
            return
        }

        if (context == null) {
            AdLog.e(TAG, "load appOpenAd failed, context is null")
            notifyNativeAdFailed(10009.toString())
            return
        }

        // A callback from an earlier load stays in place if this load's extra implements neither
        // interface, because the fields are only ever overwritten here.
        val callback = extras["extra_object"]
        if (callback is InterstitialAdCallback) {
            mWeakCallback = WeakReference(callback)
        }
        if (callback is AppOpenAdCallback) {
            mOpenWeakCallback = WeakReference(callback)
        }
        val placementId: String? = extras["placementid"] as String?
        val loadTask = Runnable {
            val traceName = "load appOpenAd"
            try {
                AdmobAdapterConfiguration.traceBegin(traceName)

                val priceFloor = AdmobAdapterConfiguration.getPriceFloor(extras)
                val isNonPersonalizedAd = AdmobAdapterConfiguration.isNonPersonalizedAdsUser(extras)
                val isTestMode = isTestMode(extras)

                val appOpenAd = AdmobAppOpenAd(
                    placementId,
                    priceFloor, isNonPersonalizedAd, isTestMode
                )

                appOpenAd.load()
            } catch (t: Throwable) {
                AdLog.f(TAG, "$traceName failed", t)
                notifyNativeAdFailed(10003.toString())
            } finally {
                AdmobAdapterConfiguration.traceEnd()
            }
        }
        // Once init has finished the task is simply posted. Otherwise it is handed to the
        // init-finish queue from the UI thread, so it runs only after init completes.
        if (AdmobAdapterConfiguration.isInitFinish()) {
            ThreadHelper.postOnUiThread(loadTask)
        } else {
            AdLog.i(TAG, "load appOpenAd wait for init finish")

            ThreadHelper.postOnUiThread {
                AdmobAdapterConfiguration.addInitFinishTaskQueue(loadTask)
            }
        }
    }

    override fun getAdKeyType(): String {
        return "abo"
    }

    /**
     * No report resource is provided for this adapter, so 0 is always returned.
     */
    override fun getReportRes(key: String?): Int {
        return 0
    }

    override fun getReportPkgName(key: String?): String {
        return "abo"
    }

    /**
     * Holds one loaded ad. It is inner so that load results and errors can call the enclosing
     * adapter's notify methods.
     */
    inner class AdmobAppOpenAd(
        private val mPlacementId: String?,
        private val mPriceFloor: String?,
        private val mIsNonPersonalizedAd: Boolean,
        isTest: Boolean
    ) :
        BaseNativeAd() {
        /**
         * Null until onAdLoaded succeeds, and null again after unregisterView;
         * registerViewForInteraction refuses to show while it is null.
         */
        private var mAppOpenAd: AdsSdkApi? = null

        private val mDelayImpressionOnceHelper = AdmobDelayImpressionOnceHelper(this)

        /**
         * -1 marks "not yet paid". getAdValue returns -1.0 until onAdPaid has run.
         */
        private var mAdValue: Long = -1L
        private var mAdCurrencyCode: String = "USD"

        init {
            setIsTestAd(isTest)
        }

        override fun getAdValue(): Double {
            return mAdValue.toDouble()
        }

        override fun getAdCurrencyCode(): String {
            return mAdCurrencyCode
        }

        override fun getAdObject(): Any? {
            return null
        }

        override fun getAdTypeName(): String {
            return "abo"
        }

        /**
         * App-open ads need an Activity to show, so the View overload always refuses with false.
         */
        override fun registerViewForInteraction(view: View?): Boolean {
            AdLog.e(TAG, "registerViewForInteraction(View) should not be used!")
            return false
        }

        override fun registerViewForInteraction(activity: Activity?): Boolean {
            AdLog.i(TAG, "registerViewForInteraction(Activity)")

            if (activity == null) {
                AdLog.e(TAG, "registerViewForInteraction failed, activity is null")
                return false
            }

            if (activity.isFinishing || activity.isDestroyed) {
                AdLog.e(
                    TAG, "registerViewForInteraction failed, activity is finishing or destroyed"
                )
                return false
            }

            val ad: AdsSdkApi = this.mAppOpenAd ?: run {
                AdLog.e(TAG, "registerViewForInteraction failed, ad is null")
                return false
            }

            // On the main thread the real show result is returned. From any other thread the show
            // is posted and true is returned before it is known whether the show succeeds.
            val isMainThread: Boolean = (Looper.getMainLooper() == Looper.myLooper())
            if (isMainThread) {
                return showOpenAd(activity, ad)
            }

            // The weak reference lets a finishing activity be collected before the posted show
            // runs; in that case nothing is shown.
            val weakActivity = WeakReference(activity)
            ThreadHelper.postOnUiThread {
                weakActivity.get()?.let {
                    showOpenAd(it, ad)
                }
            }
            return true
        }

        private fun showOpenAd(activity: Activity, ad: AdsSdkApi): Boolean {
            try {
                //在主线程执行
                AdLog.b(TAG, "showOpenAd")
                AdmobAdapterConfiguration.traceBegin("show appOpenAd")
                (ad as AppOpenAdWrapper).internalAppOpenAd.zzk(activity)
                return true
            } catch (e: Exception) {
                AdLog.e(TAG, "showOpenAd failed, " + e.message)
                return false
            } finally {
                AdmobAdapterConfiguration.traceEnd()
            }
        }

        override fun unregisterView() {
            super.unregisterView()

            AdLog.i(TAG, "unregisterView")
            // Clearing the event callback before destroy stops late SDK events from reaching this
            // ad. Nulling the field makes repeated calls do nothing and blocks later shows.
            if (mAppOpenAd != null) {
                // clear the full-screen content callback
                val appOpenAd = mAppOpenAd as AppOpenAdWrapper
                appOpenAd.adEventCallback = null
                AdmobAdapterConfiguration.traceBegin("destroy appOpenAd")
                (mAppOpenAd as AppOpenAdWrapper).destroy()
                AdmobAdapterConfiguration.traceEnd()
                mAppOpenAd = null
            }
        }

        fun load() {
            // Checked again here because the adapter passes the placement id through unchecked; an
            // empty or null id fails with 10009.
            if (TextUtils.isEmpty(mPlacementId)) {
                AdLog.e(TAG, "load appOpenAd failed, placementId is null")
                this@AdmobAppOpenAdapter.notifyNativeAdFailed(10009.toString())
                return
            }

            // The task can run before init has finished on the posted path, so that case is
            // rejected with 10020 instead of loading.
            if (!AdmobAdapterConfiguration.isInitFinish()) {
                AdLog.e(TAG, "load appOpenAd failed, init not finish")
                this@AdmobAppOpenAdapter.notifyNativeAdFailed(10020.toString())
                return
            }

            var appOpenAdUnit = mPlacementId
            val args = Bundle()
            if (mIsNonPersonalizedAd) {
                AdLog.b(TAG, "load appOpenAd set isNonPersonalizedAd")
                // The well-known "npa" = "1" request extra asks for non-personalized ads.
                args.putString("npa", "1")
            }
            if (!TextUtils.isEmpty(mPriceFloor)) {
                AdLog.b(TAG, "load appOpenAd rusd:$mPriceFloor")
                args.putString("rusd", mPriceFloor)
            }
            // For test ads the real placement is replaced by TEST_AD_UNIT unless
            // isSystemPropTest() is true. ft_ctype is added whenever a test type is set, in either
            // case.
            if (isTestAd) {
                if (!AdmobAdapterConfiguration.isSystemPropTest()) {
                    AdLog.b(TAG, "Admob load app open test ad unit")
                    appOpenAdUnit = TEST_AD_UNIT
                }
                val testType = AdmobAdapterConfiguration.getFtCType()
                if (!TextUtils.isEmpty(testType)) {
                    AdLog.b(TAG, "test ad type:$testType")
                    args.putString("ft_ctype", testType)
                }
            }

            var extrasBundle = Bundle()
            val adSourceExtras = LinkedHashMap<String, Bundle>()
            if (AppHelper::class.java == AppHelper::class.java) {
                // deepCopy gives the request its own bundle, so args cannot change what the
                // request carries.
                extrasBundle = args.deepCopy()
            } else {
                adSourceExtras[AppHelper::class.java.name] = args.deepCopy()
            }
            // Reset before every request so that impression state from an earlier load cannot
            // carry over to this ad.
            mDelayImpressionOnceHelper.reset()
            val adRequest = AdRequest(
                appOpenAdUnit, LinkedHashSet(), null, LinkedHashMap(),
                extrasBundle,
                HashSet<String>(), HashSet<String>(),
                adSourceExtras
            )

            val adLoadCallback: AdLoadCallback<AdsSdkApi> =
                object : AdLoadCallback<AdsSdkApi> {
                    override fun onAdLoaded(ad: AdsSdkApi) {
                        AdLog.i(TAG, "onAdLoaded:$ad")

                        if (ad == null) {
                            AdLog.e(TAG, "onAdLoaded: appOpenAd is null")
                            this@AdmobAppOpenAdapter.notifyNativeAdFailed(10003.toString())
                            return
                        }
                        // The ad is stored and its event callback attached before load success is
                        // posted, so a show started from the loaded notification already has both
                        // in place.
                        mAppOpenAd = ad
                        val fullScreenContentCallback: AppOpenAdEventCallback =
                            object : AppOpenAdEventCallback {
                                override fun onAdClicked() {
                                    AdLog.i(TAG, "onAdClicked")
                                    // Click and dismiss notices to outside callbacks are posted to
                                    // the UI thread. notifyFullScreenAdDismiss below runs directly
                                    // on the calling thread.
                                    ThreadHelper.postOnUiThread {
                                        notifyNativeAdClick(this@AdmobAppOpenAd)
                                    }
                                }

                                override fun onAdDismissedFullScreenContent() {
                                    AdLog.i(
                                        TAG,
                                        "onAdDismissedFullScreenContent"
                                    )
                                    val callback =
                                        mWeakCallback
                                    if (callback != null) {
                                        val interiCallback = callback.get()
                                        if (interiCallback != null) {
                                            ThreadHelper.postOnUiThread {
                                                interiCallback.onAdDismissed()
                                            }
                                        }
                                    }
                                    notifyFullScreenAdDismiss(this@AdmobAppOpenAd)
                                }

                                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                    val errorCode =
                                        adError.code.toString()
                                    val errorMessage: String =
                                        adError.message
                                    AdLog.e(
                                        TAG,
                                        "onAdFailedToShowFullScreenContent, code:$errorCode, msg:$errorMessage"
                                    )
                                    // The impression failure is reported first. unregisterView
                                    // then destroys the ad so it cannot be shown again, and the
                                    // app-open callback is told last, with the error code as text.
                                    notifyAdImpressionFailed(
                                        this@AdmobAppOpenAd,
                                        adError.code.value,
                                        errorMessage
                                    )
                                    unregisterView()
                                    val weakCallback =
                                        mOpenWeakCallback
                                    if (weakCallback != null) {
                                        val callback =
                                            weakCallback.get()
                                        if (callback != null) {
                                            ThreadHelper.postOnUiThread {
                                                callback.onAdShowError("" + adError.code)
                                            }
                                        }
                                    }
                                }

                                override fun onAdImpression() {
                                    AdLog.i(TAG, "onAdImpression")
                                    // The impression goes through the helper, which is given both
                                    // this event and onAdPaid. It was reset in load() before the
                                    // request.
                                    mDelayImpressionOnceHelper.delayImpressionOnce()
                                }

                                override fun onAdPaid(adValue: AdValue) {
                                    // The value and currency are stored before impressionOnceNow,
                                    // so getAdValue and getAdCurrencyCode already hold the paid
                                    // amount when that call runs.
                                    mAdValue = adValue.value
                                    mAdCurrencyCode = adValue.currencyCode
                                    AdLog.i(
                                        TAG,
                                        "onAdPaid, value:$mAdValue"
                                                + ", currency:" + mAdCurrencyCode
                                    )
                                    mDelayImpressionOnceHelper.impressionOnceNow()
                                }

                                override fun onAdShowedFullScreenContent() {
                                    AdLog.i(TAG, "onAdShowedFullScreenContent")
                                }
                            }

                        // attach the full-screen content callback
                        val loadedAd = ad as AppOpenAdWrapper
                        loadedAd.adEventCallback = fullScreenContentCallback

                        ThreadHelper.postOnUiThread {
                            this@AdmobAppOpenAdapter.notifyNativeAdLoaded(this@AdmobAppOpenAd)
                        }
                    }


                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        // Failure handling runs on the UI thread. unregisterView there clears any
                        // stored ad before the SDK error code is passed to the adapter.
                        ThreadHelper.postOnUiThread {
                            unregisterView()
                            AdLog.e(
                                TAG,
                                "onAdFailedToLoad, code:" + adError.code
                                    .toString() + ", msg:" + adError.message
                            )
                            this@AdmobAppOpenAdapter.notifyNativeAdFailed(adError.code.value.toString())
                        }
                    }
                }

            val compat = zzjx.zza

            val scope = compat.zza().zzc()
            val loaderManager = compat.zza().zzt()
            // The request goes to the loader twice, first through zzd and then through zze, to
            // build a configuration marked zzsq.APP_OPEN. That order is kept as written.
            loaderManager.zzd(adRequest)
            val config = loaderManager.zze(adRequest)
                .zzc(zzsq.APP_OPEN)
                .zzb(false)
                .zza()
            val appConfig = config.zzc()

            // The load task pairs the built configuration with adLoadCallback, and it is started
            // on the scope taken from the same compat instance.
            val continuation = x4.AppOpenAdLoadTask(appConfig, adLoadCallback, null)
            scope.zzb(continuation)
        }
    }

    companion object {
        private val TAG: String = "AdmobNextGenAppOpenAdapter"
        /**
         * Used only for test ads when isSystemPropTest() is false.
         */
        private val TEST_AD_UNIT: String =
            "ca-app-pub-3940256099942544/9257395921"
    }
}
