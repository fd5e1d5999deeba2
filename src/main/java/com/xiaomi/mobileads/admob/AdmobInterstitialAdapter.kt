/*
 * Adapts the mediation layer's native-ad contract to an interstitial ad from the ads bridge SDK.
 * loadNativeAd validates the extras and keeps the caller's InterstitialAdCallback weakly. It then
 * posts creation of an AdmobInterstitialAd to the UI thread, or defers it into the init-finish
 * queue when AdmobAdapterConfiguration is not yet initialized. The inner ad's load builds an
 * AdRequest and hands it to the SDK loader; its load callback stores the bridge object, wires
 * event forwarding and reports loaded or failed. registerViewForInteraction later shows the stored
 * ad, and unregisterView detaches the event callback and destroys the ad.
 */
package com.xiaomi.mobileads.admob

import common.AdLog
import ads.bridge.AdRequestCoroutine
import ads.bridge.AdsBridge
import ads.bridge.CombinedAdsBridge
import ads.bridge.InterstitialAdWrapper
import ads_mobile_sdk.A6_2
import ads_mobile_sdk.c0_2
import ads_mobile_sdk.zzark
import ads_mobile_sdk.zzju
import ads_mobile_sdk.zzjx
import ads_mobile_sdk.zzko
import ads_mobile_sdk.zzsq
import z4.AdError
import z4.AdLoadCallback
import z4.AdRequest
import z4.AdValue
import z4.LoadAdError
import z4.ResponseInfo
import app.adapter.extras.AppHelper
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import android.view.View
import com.xiaomi.miglobaladsdk.interstitialad.InterstitialAdCallback
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter
import com.xiaomi.utils.ThreadHelper
import java.lang.ref.WeakReference
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.LinkedHashSet

class AdmobInterstitialAdapter : NativeAdAdapter() {

  /**
   * Held on the adapter rather than on each ad, so every AdmobInterstitialAd created by this
   * adapter reports dismiss and display to the callback from the most recent loadNativeAd. It is
   * weak, so the adapter does not keep the caller alive, and a collected callback just skips those
   * notifications.
   */
  private var mWeakCallback: WeakReference<InterstitialAdCallback>? = null

  companion object {

    private const val TAG = "AdmobNextGenInterstitialAdapter"
    /**
     * Ad unit that replaces the real placement in test mode unless the system-property test flag
     * is set.
     */
    private const val TEST_INTERSTITIAL_UNIT = "ca-app-pub-3940256099942544/1033173712"

    /**
     * Tasks are handed to AdmobAdapterConfiguration's init-finish queue; when they run is decided
     * by that class.
     */
    private fun addInitFinishTask(task: Runnable) {
      AdmobAdapterConfiguration.addInitFinishTaskQueue(task)
    }
  }

  /**
   * One loadable, showable interstitial; it is an inner class so it can raise the adapter's notify
   * callbacks and read mWeakCallback.
   */
  inner class AdmobInterstitialAd constructor(private val mPlacementId: String?,
      private val mPriceFloor: String?, testAd: Boolean, private val mIsNonPersonalizedAd: Boolean) :
      BaseNativeAd() {

    private val mDelayImpressionOnceHelper: AdmobDelayImpressionOnceHelper

    /**
     * Null until onAdLoaded and again after onAdFailedToLoad; the show and destroy paths read it.
     */
    private var mInterstitialAd: AdsBridge? = null
    /**
     * Stays -1 until onAdPaid fires, so getAdValue returns -1.0 for an ad that was never paid.
     */
    private var mAdValue: Long = -1
    private var mAdCurrencyCode: String = "USD"

    init {
      setIsTestAd(testAd)
      mDelayImpressionOnceHelper = AdmobDelayImpressionOnceHelper(this)
    }

    override fun registerViewForInteraction(container: Activity?): Boolean {
      AdLog.i(TAG, "registerViewForInteraction")
      if (container == null) {
        AdLog.e(TAG, "registerViewForInteraction failed, activity is null")
        return false
      }

      if (container.isFinishing || container.isDestroyed) {
        AdLog.e(TAG, "registerViewForInteraction failed, activity is finishing or destroyed")
        return false
      }

      val interstitialAd = mInterstitialAd
      if (interstitialAd == null) {
        AdLog.e(TAG, "registerViewForInteraction failed, ad is null")
        return false
      }

      // On the main thread the show result is returned directly. From any other thread the show is
      // posted and true is returned at once, so a later failure in showIsAd is only logged.
      if (Looper.getMainLooper() == Looper.myLooper()) {
        return showIsAd(container, interstitialAd)
      }

      ThreadHelper.postOnUiThread { showIsAd(container, interstitialAd) }
      return true
    }

    override fun registerViewForInteraction(customView: View): Boolean {
      AdLog.e(TAG, "registerViewForInteraction(View) should not be used!")
      return false
    }

    fun load() {
      // Checked again even though loadNativeAd defers until init finishes; this failure is
      // reported as 10020.
      if (!AdmobAdapterConfiguration.isInitFinish()) {
        AdLog.e(TAG, "load interstitial failed, init not finish")
        this@AdmobInterstitialAdapter.notifyNativeAdFailed(10020.toString())
        return
      }
      if (TextUtils.isEmpty(mPlacementId)) {
        AdLog.e(TAG, "load interstitial failed, placementId is empty")
        this@AdmobInterstitialAdapter.notifyNativeAdFailed(10009.toString())
        return
      }
      // Request extras: npa is set to 1 for non-personalized users, and rusd carries the price
      // floor string unchanged.
      val adRequestConfiguration = Bundle()
      if (mIsNonPersonalizedAd) {
        AdLog.debug(TAG, "load interstitial set isNonPersonalizedAd")
        adRequestConfiguration.putString("npa", "1")
      }

      if (!TextUtils.isEmpty(mPriceFloor)) {
        adRequestConfiguration.putString("rusd", mPriceFloor)
        AdLog.debug(TAG, "load interstitialrusd: $mPriceFloor")
      }

      // In test mode with isSystemPropTest false, the real placement id is replaced by
      // TEST_INTERSTITIAL_UNIT. With it true the real id is kept, though ft_ctype may still be
      // added.
      var placementId = mPlacementId
      if (isTestAd) {
        if (!AdmobAdapterConfiguration.isSystemPropTest()) {
          AdLog.debug(TAG, "Admob load interstitial test ad unit")
          placementId = TEST_INTERSTITIAL_UNIT
        }
        val ftCType = AdmobAdapterConfiguration.getFtCType()
        if (!TextUtils.isEmpty(ftCType)) {
          AdLog.debug(TAG, "test ad type:$ftCType")
          adRequestConfiguration.putString("ft_ctype", ftCType)
        }
      }

      val keywords = LinkedHashSet<String>()
      val customTargeting = LinkedHashMap<String, String>()
      var defaultExtras = Bundle()
      val categoryExclusions = HashSet<String>()
      val neighboringUrls = HashSet<String>()
      val adSourceExtras = LinkedHashMap<String, Bundle>()
      // Extras of the default ad source go into the main extras bundle
      if (AppHelper::class.java == AppHelper::class.java) {
        defaultExtras = adRequestConfiguration.deepCopy()
      } else {
        adSourceExtras[AppHelper::class.java.name] = adRequestConfiguration.deepCopy()
      }
      // Cleared before each request on this object.
      mDelayImpressionOnceHelper.reset()
      // placementId cannot be null here, because a null or empty id already returned above and the
      // test unit is non-null.
      val adRequest = AdRequest(placementId!!, keywords, null, customTargeting, defaultExtras,
          categoryExclusions, neighboringUrls, adSourceExtras)

      val callback = object : AdLoadCallback<AdsBridge> {
        override fun onAdLoaded(interstitialAd: AdsBridge) {
          AdLog.i(TAG, "onAdLoaded")
          if (interstitialAd == null) {
            AdLog.e(TAG, "onAdLoaded failed, interstitialAd is null")
            return
          }
          // Stored before the event callback is attached and before notifying loaded, so a show
          // triggered by the loaded notification finds the ad.
          mInterstitialAd = interstitialAd
          val adWrapper = interstitialAd as InterstitialAdWrapper
          // The response id, when present, is recorded through setAdmobRespnseId.
          val responseInfo: ResponseInfo? = adWrapper.internalInterstitialAd.zzh()
          if (responseInfo != null) {
            setAdmobRespnseId(responseInfo.responseId)
          }

          val eventCallback = object : CombinedAdsBridge {
            override fun onAdClicked() {
              AdLog.i(TAG, "onAdClicked")
              ThreadHelper.postOnUiThread { notifyNativeAdClick(this@AdmobInterstitialAd) }
            }

            // Dismiss notifies the weak callback via a UI-thread post, then raises the base
            // class's full-screen dismiss without posting.
            override fun onAdDismissedFullScreenContent() {
              AdLog.i(TAG, "onAdDismissedFullScreenContent")
              if (null != mWeakCallback) {
                val ref = mWeakCallback!!.get()
                if (null != ref) {
                  ThreadHelper.postOnUiThread { ref.onAdDismissed() }
                }
              }

              notifyFullScreenAdDismiss(this@AdmobInterstitialAd)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
              val code: String = adError.code.toString()
              val message: String = adError.message
              AdLog.e(TAG, "onAdFailedToShowFullScreenContent, code:$code,msg:$message")
              // Only the base-class impression-failed notification is raised; the weak callback is
              // not told.
              notifyAdImpressionFailed(this@AdmobInterstitialAd, adError.code.value, message)
            }

            override fun onAdImpression() {
              AdLog.i(TAG, "onAdImpression")
              if (null != mWeakCallback) {
                val ref = mWeakCallback!!.get()
                if (null != ref) {
                  ThreadHelper.postOnUiThread { ref.onAdDisplayed() }
                }
              }

              // The impression is handed to the delay helper instead of being reported here;
              // onAdPaid later asks it to report now.
              mDelayImpressionOnceHelper.delayImpressionOnce()
            }

            // Value and currency are stored before impressionOnceNow, so they are already set when
            // the helper runs.
            override fun onAdPaid(adValue: AdValue) {
              mAdValue = adValue.value
              mAdCurrencyCode = adValue.currencyCode
              AdLog.debug(TAG, "onAdPaid:$mAdValue,$mAdCurrencyCode")
              mDelayImpressionOnceHelper.impressionOnceNow()
            }

            override fun onAdShowedFullScreenContent() {
              AdLog.i(TAG, "onAdShowedFullScreenContent")
            }

            override fun onAppEvent(name: String, data: String?) {
            }
          }
          // Events reach this ad only after this assignment; unregisterView sets it back to null.
          adWrapper.adEventCallback = eventCallback
          this@AdmobInterstitialAdapter.notifyNativeAdLoaded(this@AdmobInterstitialAd)
        }

        override fun onAdFailedToLoad(adError: LoadAdError) {
          AdLog.debug(TAG, "onAdFailedToLoad: ${adError.code}")
          // Cleared so a show attempted after a failed load returns false with the ad-is-null log.
          mInterstitialAd = null
          // Failure is posted to the UI thread, unlike notifyNativeAdLoaded, which runs on the
          // thread that delivers onAdLoaded.
          ThreadHelper.postOnUiThread {
            this@AdmobInterstitialAdapter.notifyNativeAdFailed(adError.code.value.toString())
          }
        }
      }
      // Queue the interstitial request on the SDK's loader
      val sdkRuntime: zzju = zzjx.zza
      val loader: zzko = sdkRuntime.zza().zzc()
      val requestBuilder: A6_2 = sdkRuntime.zza().zzh()
      requestBuilder.zzd(adRequest)
      // The builder is set to the INTERSTITIAL format and zzb(false) before the task is built; the
      // loader then runs that task with callback through AdRequestCoroutine.
      val adTask: zzark = (((requestBuilder.zze(adRequest) as c0_2).zzc(zzsq.INTERSTITIAL) as c0_2)
          .zzb(false) as c0_2).zza().zzc()
      loader.zzb(AdRequestCoroutine(adTask, callback, null))
    }

    /**
     * Any exception from show is caught and reported as false; traceEnd in finally balances
     * traceBegin on both paths.
     */
    private fun showIsAd(activity: Activity, interstitialAd: AdsBridge): Boolean {
      try {
        AdLog.debug(TAG, "show Interstitial")
        AdmobAdapterConfiguration.traceBegin("show is")
        (interstitialAd as InterstitialAdWrapper).show(activity)
      } catch (e: Exception) {
        AdLog.e(TAG, "show Interstitial failed:$e")
        return false
      } finally {
        AdmobAdapterConfiguration.traceEnd()
      }
      return true
    }

    override fun getAdCurrencyCode(): String {
      return mAdCurrencyCode
    }

    override fun getAdObject(): Any? {
      return mInterstitialAd
    }

    override fun getAdTypeName(): String {
      return "abi"
    }

    override fun getAdValue(): Double {
      return mAdValue.toDouble()
    }

    /**
     * The stored ad is detached and destroyed, but mInterstitialAd is not cleared, so getAdObject
     * still returns it afterwards.
     */
    override fun unregisterView() {
      super.unregisterView()
      AdLog.i(TAG, "unregisterView")
      if (null != mInterstitialAd) {
        (mInterstitialAd as InterstitialAdWrapper).adEventCallback = null
        AdmobAdapterConfiguration.traceBegin("destroy interstitialAd")
        (mInterstitialAd as InterstitialAdWrapper).destroy()
        AdmobAdapterConfiguration.traceEnd()
      }
    }
  }

  override fun getAdKeyType(): String {
    return "abi"
  }

  override fun getDefaultCacheTime(): Long {
    // Fixed default cache time of 3600000, the same for every request.
    return 3600000L
  }

  override fun getReportPkgName(adMediationName: String?): String {
    return "abi"
  }

  override fun getReportRes(reportKey: String): Int {
    return 0
  }

  /**
   * Missing extras or a null context fail at once with 10009, before anything is queued.
   */
  override fun loadNativeAd(context: Context?, extras: MutableMap<String, Any?>?) {
    AdLog.i(TAG, "load interstitial")
    if (!extrasAreValid(extras)) {
      AdLog.e(TAG, "load interstitial failed, extras are invalid")
      notifyNativeAdFailed(10009.toString())
      return
    } else if (context == null) {
      AdLog.e(TAG, "load interstitial failed, context is null")
      notifyNativeAdFailed(10009.toString())
      return
    }
    val callback = extras!!["extra_object"]
    // Only an InterstitialAdCallback is kept; any other extra_object leaves the previous reference
    // in place.
    if (callback is InterstitialAdCallback) {
      mWeakCallback = WeakReference(callback)
    }
    val adId = extras["placementid"] as String?
    val runnable = Runnable {
      try {
        AdmobAdapterConfiguration.traceBegin("load interstitial")
        AdmobInterstitialAd(adId, AdmobAdapterConfiguration.getPriceFloor(extras), isTestMode(extras),
            AdmobAdapterConfiguration.isNonPersonalizedAdsUser(extras)).load()
      } catch (e: Throwable) {
        AdLog.error(TAG, "load interstitial" + " failed", e)
        notifyNativeAdFailed(10003.toString())
      } finally {
        AdmobAdapterConfiguration.traceEnd()
      }
    }
    // Before init finishes, the UI-thread post only adds the runnable to the init-finish queue
    // instead of running it.
    if (AdmobAdapterConfiguration.isInitFinish()) {
      ThreadHelper.postOnUiThread(runnable)
    } else {
      ThreadHelper.postOnUiThread { addInitFinishTask(runnable) }
    }
  }

  override fun removeAdapterListener() {
    AdLog.i(TAG, "removeAdapterListener")
    // Clears the adapter listener by setting it to null.
    setNativeAdAdapterListener(null)
  }

}
