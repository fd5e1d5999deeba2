/*
 * Adapts a rewarded video ad SDK to the NativeAdAdapter contract. loadNativeAd validates the
 * request map, records the callback and the non-personalized flag, and schedules an
 * AdmobRewardedVideoAd load on the UI thread, deferring it through AdmobAdapterConfiguration's
 * init queue until initialization has finished. On success the inner ad builds a request bundle,
 * loads a RewardedAdLoader, stores it, attaches a RewardedAdCallback and reports the load. Showing
 * goes through registerViewForInteraction(Activity), and click, dismiss, reward and load results
 * are posted to the UI thread before the adapter's notify methods and the weakly held
 * RewardedVideoAdCallback are called. unregisterView detaches the callback and destroys the loaded
 * ad.
 */
package com.xiaomi.mobileads.admob

import ads.rewarded.RewardItem
import ads.rewarded.RewardedAdCallback
import ads.rewarded.RewardedAdImpl
import ads.rewarded.RewardedAdLoader
import ads_mobile_sdk.zzbrr
import app.adapter.extras.AppHelper
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import android.view.View
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter
import com.xiaomi.miglobaladsdk.rewardedvideoad.RewardedVideoAdCallback
import com.xiaomi.utils.ThreadHelper
import java.lang.ref.WeakReference
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import common.AdLog

/**
 * One adapter instance holds one callback and one non-personalized flag, and every
 * AdmobRewardedVideoAd it creates shares them; each load creates a new inner ad.
 */
class AdmobRewardedVideoAdapter : NativeAdAdapter() {
    /**
     * Persists across loads. It is set only when the map holds a Boolean under
     * is_non_personalized_ad, so otherwise the previous value remains, and load() reads it to add
     * npa=1.
     */
    private var mIsNonPersonalizedAd = false
    /**
     * Held weakly so the adapter does not keep the caller's callback alive. It is replaced only
     * when extra_object is a RewardedVideoAdCallback, so a load without one keeps the earlier
     * callback.
     */
    internal var mWeakCallback: WeakReference<RewardedVideoAdCallback>? = null

    /**
     * Ignores pkgName and returns the same fixed key that getAdKeyType and getAdTypeName return.
     */
    override fun getReportPkgName(pkgName: String?): String {
        return "abr"
    }

    override fun getReportRes(resName: String?): Int {
        return 0
    }

    public override fun getDefaultCacheTime(): Long {
        return 3600000L
    }

    override fun getAdKeyType(): String {
        return "abr"
    }

    public override fun loadNativeAd(context: Context?, map: Map<String, Any>?) {
        AdLog.i(TAG, "load RewardedVideoAd")
        // Invalid extras and a null context both report 10009 synchronously, before anything is
        // posted.
        if (!extrasAreValid(map)) {
            AdLog.e(TAG, "load RewardedVideoAd failed: extras are not valid")
            notifyNativeAdFailed(10009.toString())
            return
        }
        if (context == null) {
            AdLog.e(TAG, "load RewardedVideoAd failed, context is null")
            notifyNativeAdFailed(10009.toString())
            return
        }
        // A missing extra_object, or one of another type, gives null through as?, which leaves
        // mWeakCallback unchanged.
        val callback: RewardedVideoAdCallback? =
            map!!.get("extra_object") as? RewardedVideoAdCallback
        if (callback != null) {
            mWeakCallback = WeakReference<RewardedVideoAdCallback>(callback)
        }
        val placementId = map.get("placementid") as String?
        if (map.containsKey("is_non_personalized_ad")) {
            val isNonPersonalizedAd: Any? = map.get("is_non_personalized_ad")
            if (isNonPersonalizedAd is Boolean) {
                mIsNonPersonalizedAd = isNonPersonalizedAd
            }
        }
        val action = "load RewardedVideoAd"
        val runnable = Runnable {
            try {
                AdmobAdapterConfiguration.traceBegin(action)
                // Read inside the runnable. A floorPrice that is not a String becomes null, so no
                // rusd extra is added.
                val priceFloor: String? =
                    if (map.containsKey("floorPrice")) map.get("floorPrice") as? String else null
                // Exceptions that escape construction or load() are reported as 10003. load()
                // reports its own validation failures and catches its own request-building errors.
                AdmobRewardedVideoAd(placementId, priceFloor, isTestMode(map)).load()
            } catch (e: Throwable) {
                AdLog.e(TAG, "$action failed$e")
                notifyNativeAdFailed(10003.toString())
            } finally {
                AdmobAdapterConfiguration.traceEnd()
            }
        }
        // Until init finishes, the runnable is queued from the UI thread in the init-finish queue
        // instead of run. load() still rechecks isInitFinish and reports 10020 if it runs early.
        if (AdmobAdapterConfiguration.isInitFinish()) {
            ThreadHelper.postOnUiThread(runnable)
        } else {
            AdLog.i(TAG, "load RewardedVideoAd wait for init finish")
            ThreadHelper.postOnUiThread { AdmobAdapterConfiguration.addInitFinishTaskQueue(runnable) }
        }
    }

    override fun removeAdapterListener() {
        AdLog.d(TAG, "removeAdapterListener")
        setNativeAdAdapterListener(null)
    }

    /**
     * Created fresh for each load. It captures the placement, floor and test flag, and reaches the
     * adapter's shared state through this@AdmobRewardedVideoAdapter.
     */
    inner class AdmobRewardedVideoAd internal constructor(
        private val mPlacementId: String?,
        private val mPriceFloor: String?,
        isTest: Boolean
    ) : BaseNativeAd() {
        /**
         * Null until a load succeeds on the UI thread, and set back to null by unregisterView.
         * registerViewForInteraction refuses to show while it is null.
         */
        internal var mRewardedVideoAd: RewardedAdLoader? = null
        /**
         * Stays -1 until onAdPaid supplies a value. For example, a paid value of 1500 makes
         * getAdValue return 1500.0, while before any payment it returns -1.0.
         */
        internal var mAdValue: Long = -1
        /**
         * Default currency until onAdPaid overwrites it.
         */
        internal var mAdCurrencyCode = "USD"
        /**
         * Reset at the start of each load. onAdImpression calls delayImpressionOnce and onAdPaid
         * calls impressionOnceNow.
         */
        internal val mDelayImpressionOnceHelper: AdmobDelayImpressionOnceHelper = AdmobDelayImpressionOnceHelper(this)

        init {
            // Marks the ad as test according to isTestMode(map). load() later reads isTestAd to
            // choose the placement and the ft_ctype extra.
            setIsTestAd(isTest)
        }

        override fun registerViewForInteraction(activity: Activity?): Boolean {
            AdLog.i(TAG, "registerViewForInteraction(Activity)")
            if (activity == null) {
                AdLog.e(TAG, "registerViewForInteraction(Activity) failed, activity is null")
                return false
            }
            // A finishing or destroyed activity cannot host the ad, so the show is refused.
            if (activity.isFinishing || activity.isDestroyed) {
                AdLog.e(
                    TAG,
                    "registerViewForInteraction(Activity) failed, activity is finishing or destroyed"
                )
                return false
            }
            val rv: RewardedAdLoader? = mRewardedVideoAd
            if (rv == null) {
                AdLog.e(TAG, "registerViewForInteraction(Activity) failed, ad is null")
                return false
            }
            // On the main thread the return value reflects the real show attempt. Off the main
            // thread the show is posted and true is returned before its outcome is known.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                return showRvAd(activity, rv)
            }
            // Weak so a queued show does not keep the activity alive. If the activity is collected
            // first, showOnMainThread does nothing.
            val weakActivity: WeakReference<Activity?> = WeakReference<Activity?>(activity)
            ThreadHelper.postOnUiThread { showOnMainThread(weakActivity, rv) }
            return true
        }

        override fun registerViewForInteraction(view: View?): Boolean {
            // Only the Activity overload can show this ad; this overload always returns false.
            AdLog.e(TAG, "registerViewForInteraction(View) should not be used!")
            return false
        }

        override fun unregisterView() {
            // When reached from a failed load, mRewardedVideoAd is still null, so only
            // super.unregisterView runs.
            super.unregisterView()
            val rv: RewardedAdLoader? = mRewardedVideoAd
            if (rv != null) {
                AdLog.i(TAG, "unregisterView")
                // clear the event callback attached on load
                (rv as RewardedAdImpl).adEventCallback = null
                // The event callback is cleared first, so no further events reach this ad. Destroy
                // then runs inside a trace, and the field is nulled so that getAdObject and any
                // later show see no ad.
                AdmobAdapterConfiguration.traceBegin("destroy rewarded")
                rv.destroy()
                AdmobAdapterConfiguration.traceEnd()
                mRewardedVideoAd = null
            }
        }

        /**
         * Returns the loader itself, or null before a successful load or after unregisterView.
         */
        override fun getAdObject(): Any? {
            return mRewardedVideoAd
        }

        /**
         * 获取广告类型
         *
         * @return adType
         */
        override fun getAdTypeName(): String {
            return "abr"
        }

        override fun getAdValue(): Double {
            return mAdValue.toDouble()
        }

        override fun getAdCurrencyCode(): String {
            return mAdCurrencyCode
        }

        private fun showOnMainThread(activity: WeakReference<Activity?>, rv: RewardedAdLoader) {
            var activity: Activity? = activity.get()
            if (activity == null) {
                return
            }
            showRvAd(activity, rv)
        }

        private fun showRvAd(activity: Activity, rv: RewardedAdLoader): Boolean {
            try {
                // Shows through zzbrr.zzm, passing the activity and a lambda that forwards each
                // earned RewardItem to onUserEarnedReward. Any Exception from the casts or the
                // call makes this return false, and the trace is ended in finally either way.
                val traceName = "show rewarded"
                AdLog.d(TAG, traceName)
                AdmobAdapterConfiguration.traceBegin(traceName)
                ((rv as RewardedAdImpl).handle as zzbrr).zzm(activity) { rewardItem -> onUserEarnedReward(rewardItem) }
            } catch (e: Exception) {
                AdLog.e(TAG, "registerViewForInteraction failed", e)
                return false
            } finally {
                AdmobAdapterConfiguration.traceEnd()
            }
            return true
        }

        /**
         * Runs on the UI thread. It tells the caller's callback, if still alive, about completion
         * and then the reward, and then notifies the adapter's listeners in the same order; the
         * RewardItem itself is not passed on.
         */
        private fun notifyRewardCompleted() {
            val weakReference: WeakReference<RewardedVideoAdCallback>? =
                this@AdmobRewardedVideoAdapter.mWeakCallback
            if (weakReference != null) {
                val callback: RewardedVideoAdCallback? = weakReference.get()
                if (callback != null) {
                    callback.onAdCompleted()
                    callback.onAdRewarded()
                }
            }
            notifyRewardedAdCompleted(this)
            notifyRewardedAdRewarded(this)
        }

        private fun onUserEarnedReward(rewardItem: RewardItem) {
            AdLog.i(TAG, "onUserEarnedReward")
            ThreadHelper.postOnUiThread { notifyRewardCompleted() }
        }

        internal fun load() {
            // Validation failures here are reported through the adapter instead of thrown, so the
            // outer runnable's 10003 path is not taken.
            if (TextUtils.isEmpty(mPlacementId)) {
                AdLog.e(TAG, "load RewardedVideoAd failed, placementId is empty")
                this@AdmobRewardedVideoAdapter.notifyNativeAdFailed(10009.toString())
                return
            }
            // Rechecked because load() may run from the runnable; reports 10020 if init has not
            // finished.
            if (!AdmobAdapterConfiguration.isInitFinish()) {
                AdLog.e(TAG, "load RewardedVideoAd failed, init not finish")
                this@AdmobRewardedVideoAdapter.notifyNativeAdFailed(10020.toString())
                return
            }
            mDelayImpressionOnceHelper.reset()
            try {
                val extras: Bundle = Bundle()
                if (mIsNonPersonalizedAd) {
                    AdLog.d(TAG, "load RewardedVideoAd set isNonPersonalizedAd")
                    // npa and rusd are set only when enabled or non-empty, so a plain request
                    // carries an empty bundle.
                    extras.putString("npa", "1")
                }
                if (!TextUtils.isEmpty(mPriceFloor)) {
                    extras.putString("rusd", mPriceFloor)
                    AdLog.d(TAG, "load RewardedVideoAd rusd: " + mPriceFloor)
                }
                // Non-null here, because the isEmpty check above returned on null or empty.
                var placementId: String = mPlacementId!!
                // In test mode the placement becomes TEST_RV_UNIT unless isSystemPropTest is true.
                // ft_ctype is added whenever it is non-empty, whatever that property says.
                if (isTestAd) {
                    if (!AdmobAdapterConfiguration.isSystemPropTest()) {
                        AdLog.d(TAG, "Admob load reward test ad unit")
                        placementId = TEST_RV_UNIT
                    }
                    val ftCType: String? = AdmobAdapterConfiguration.getFtCType()
                    if (!TextUtils.isEmpty(ftCType)) {
                        AdLog.d(TAG, "test ad type:$ftCType")
                        extras.putString("ft_ctype", ftCType)
                    }
                }
                // request for the placement, carrying a copy of the extras bundle
                val linkedSet = LinkedHashSet<String>()
                val linkedMap = LinkedHashMap<String, String>()
                var extrasCopy = Bundle()
                val hashSet = HashSet<String>()
                val otherHashSet = HashSet<String>()
                val adapterExtras = LinkedHashMap<String, Bundle>()
                if (AppHelper::class.java == AppHelper::class.java) {
                    extrasCopy = extras.deepCopy()
                } else {
                    adapterExtras.put(AppHelper::class.java.name, extras.deepCopy())
                }
                // The request carries the placement, the copied extras and otherwise empty sets
                // and maps. Because it holds a copy, later changes to extras do not reach the
                // request.
                val adRequest = z4.AdRequest(
                    placementId, linkedSet, null, linkedMap, extrasCopy, hashSet, otherHashSet, adapterExtras
                )
                val adCallback = object : z4.AdLoadCallback<RewardedAdLoader> {
                    override fun onAdLoaded(rewardedAd: RewardedAdLoader) {
                        AdLog.i(TAG, "onAdLoaded")
                        // Loaded ads are handled on the UI thread, so mRewardedVideoAd is only
                        // written there.
                        ThreadHelper.postOnUiThread { handleAdLoadedOnMain(rewardedAd) }
                    }

                    private fun dispatchAdFailed(loadAdError: z4.LoadAdError) {
                        // unregisterView clears anything already stored before the failure is
                        // reported with the value of the SDK error code.
                        unregisterView()
                        this@AdmobRewardedVideoAdapter.notifyNativeAdFailed(loadAdError.code.value.toString())
                    }

                    private fun handleAdLoadedOnMain(rewardedAd: RewardedAdLoader?) {
                        if (rewardedAd == null) {
                            return
                        }
                        this@AdmobRewardedVideoAd.mRewardedVideoAd = rewardedAd
                        // When zzh() returns non-null, its responseId is recorded through
                        // setAdmobRespnseId.
                        val responseInfo = ((rewardedAd as RewardedAdImpl).handle as zzbrr).zzh()
                        if (responseInfo != null) {
                            setAdmobRespnseId(responseInfo.responseId)
                        }
                        val eventCallback = object : RewardedAdCallback {
                            override fun onAdClicked() {
                                AdLog.i(TAG, "onAdClicked")
                                ThreadHelper.postOnUiThread { dispatchClicked() }
                            }

                            override fun onAdDismissedFullScreenContent() {
                                AdLog.i(TAG, "onAdDismissedFullScreenContent")
                                ThreadHelper.postOnUiThread { dispatchDismissed() }
                            }

                            // Unlike click and dismiss, this event is not posted.
                            // notifyAdImpressionFailed runs on whatever thread delivers it, with
                            // the numeric code value and the message.
                            override fun onAdFailedToShowFullScreenContent(adError: z4.AdError) {
                                val code: String = adError.code.toString()
                                val msg = adError.message
                                AdLog.e(
                                    TAG,
                                    "onAdFailedToShowFullScreenContent, code:$code,msg:$msg"
                                )
                                notifyAdImpressionFailed(
                                    this@AdmobRewardedVideoAd,
                                    adError.code.value,
                                    msg
                                )
                            }

                            // An impression only arms the delayed one-time report; onAdPaid forces
                            // the report immediately.
                            override fun onAdImpression() {
                                AdLog.i(TAG, "onAdImpression")
                                mDelayImpressionOnceHelper.delayImpressionOnce()
                            }

                            override fun onAdMetadataChanged() {
                            }

                            override fun onAdPaid(adValue: z4.AdValue) {
                                // The value and currency are stored before impressionOnceNow runs,
                                // so getAdValue and getAdCurrencyCode already return them during
                                // that call.
                                mAdValue = adValue.value
                                mAdCurrencyCode = adValue.currencyCode
                                AdLog.i(
                                    TAG,
                                    "onAdPaid, value:$mAdValue,currency:$mAdCurrencyCode"
                                )
                                mDelayImpressionOnceHelper.impressionOnceNow()
                            }

                            override fun onAdShowedFullScreenContent() {
                                AdLog.i(TAG, "onAdShowedFullScreenContent")
                            }

                            // Tells the caller's callback, if still alive, and then the adapter's
                            // listeners that the full-screen ad has closed.
                            private fun dispatchDismissed() {
                                val weakCallback = this@AdmobRewardedVideoAdapter.mWeakCallback
                                if (weakCallback != null) {
                                    val callback: RewardedVideoAdCallback? = weakCallback.get()
                                    callback?.onAdDismissed()
                                }
                                notifyFullScreenAdDismiss(this@AdmobRewardedVideoAd)
                            }

                            private fun dispatchClicked() {
                                notifyNativeAdClick(this@AdmobRewardedVideoAd)
                            }
                        }
                        // attach the event callback to the loaded ad
                        rewardedAd.adEventCallback = eventCallback
                        // The event callback is attached before the loaded notification, so a show
                        // started in response to it already has its events routed.
                        this@AdmobRewardedVideoAdapter.notifyNativeAdLoaded(this@AdmobRewardedVideoAd)
                    }

                    override fun onAdFailedToLoad(loadAdError: z4.LoadAdError) {
                        AdLog.e(
                            TAG,
                            "onAdFailedToLoad, code:" + loadAdError.code + ",msg:" + loadAdError.message
                        )
                        ThreadHelper.postOnUiThread { dispatchAdFailed(loadAdError) }
                    }
                }
                RewardedAdLoader.loadRewardedAd(adRequest, adCallback)
            } catch (e: Exception) {
                // Exceptions from building the request or starting the load are reported as an
                // Internal error string instead of a numeric code.
                AdLog.e(TAG, "load RewardedVideoAd failed", e)
                this@AdmobRewardedVideoAdapter.notifyNativeAdFailed("Internal error:$e")
            }
        }
    }

    companion object {
        private const val TAG = "AdmobNextGenRewardedVideoAdapter"
        private const val TEST_RV_UNIT: String = "ca-app-pub-3940256099942544/5224354917"
    }
}
