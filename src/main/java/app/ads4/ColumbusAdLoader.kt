/*
 * Loads native ads through a NativeAdManager and routes the outcome to the AdEventListener held in
 * the stored MultiImageHolder. loadData saves the callback and retry count, builds a fresh manager
 * and starts the load. The results come back through onAdLoaded or onAdError. onAdError calls
 * loadData again with one retry fewer, so callback, retryCount and adManager are shared across the
 * attempts.
 */
package app.ads4

import app.dispatch5.TaskDispatcher
import app.finder.json.MultiImageHolder
import app.finder.startup.AppContext
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAd
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAdError
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAdManager
import logging.Logger

class ColumbusAdLoader(
    val placeId: String,
    val mediaId: Int,
    val mediaExpIds: Int
) {

    var callback: MultiImageHolder? = null
    var retryCount = 0
    var adManager: NativeAdManager? = null
    val cachedAds = ArrayList<Any>()
    val loadedAds = ArrayList<Any>()
    val pendingAds = ArrayList<Any>()

    fun loadData(callback: MultiImageHolder, retryCount: Int) {
        val context = AppContext.application
        val mediaExpIdArray = IntArray(1)
        this.callback = callback
        this.retryCount = retryCount
        val message = "ColumbusAdLoader loadData placeId:$placeId mediaExpIds: $mediaExpIds "
        // The SDK takes experiment ids as an array, and this loader sends its single mediaExpIds
        // value.
        mediaExpIdArray[0] = mediaExpIds
        Logger.log("ColumbusAdLoader", message)
        // Every call, retries included, builds a new manager and overwrites adManager, so only the
        // latest manager stays referenced.
        val manager = NativeAdManager(context, placeId, mediaId)
        adManager = manager
        manager.setMediaExpIds(mediaExpIdArray)
        // The listener is set before loadAds so that this load's result has a receiver.
        adManager?.let { it.setListener(TaskDispatcher(24, this, it)) }
        adManager?.loadAds()
    }

    /** The loaded ads go to the listener that the callback of the last load holds. */
    fun onAdLoaded(ads: List<NativeAd>) {
        loadedAds.addAll(ads)
        // Without a callback from loadData, the ads are only appended to loadedAds.
        val holder = callback ?: return
        (holder.secondary as AdEventListener).onLoaded(holder.primary as String, ads)
    }

    /** A failed load is tried again while retries are left, then reported to the listener. */
    fun onAdError(error: NativeAdError) {
        val holder = callback ?: return
        // Example: a load started with retryCount 2 reloads at 1 and then at 0, so the third
        // consecutive error reaches onError.
        if (retryCount > 0) {
            loadData(holder, retryCount - 1)
            return
        }
        (holder.secondary as AdEventListener).onError(error.errorCode, error.errorMessage)
    }
}
