/*
 * Decides whether recommended-app ads may show and starts their load for a tag. One
 * ColumbusAdLoader per tag id is kept in AdRegistry.registry and reused, and the listener reaches
 * it wrapped in the MultiImageHolder built here.
 */
package app.ads4

import app.finder.json.MultiImageHolder
import app.search.config2.SearchPrefs
import logging.Logger
import report.AppReportHelper

object AdAppManager {

    var cachedGoods: List<Any> = emptyList()

    /**
     * Takes the value cachedGoods has when the object initializes; later assignments to
     * cachedGoods do not change it.
     */
    var goods: List<Any> = cachedGoods

    var adEnabled = true

    fun isAdEnabled(): Boolean {
        if (!SearchPrefs.isHomeRecommendAppsOpen()) {
            return false
        }
        if (AppReportHelper.isRestricted()) {
            return false
        }
        // Ads show only when the home recommend switch is on, no restriction applies, and the page
        // style is 0, 1 or 2; any other style returns false.
        return SearchPrefs.getSearchPageStyle() == 0
            || SearchPrefs.getSearchPageStyle() == 1
            || SearchPrefs.getSearchPageStyle() == 2
    }

    fun loadGoods(tagId: String, adNum: Int, mediaId: Int, listener: AdEventListener) {
        var useOfflineAds = false
        // Zero means ColumbusAdLoader.onAdError reports the first failure to the listener with no
        // reload.
        var retryCount = 0
        Logger.log("AdAppManager", "loadGoodsInternal tagId=$tagId adNum=$adNum useOfflineAds=$useOfflineAds mediaId=$mediaId retryCount=$retryCount")
        val registry = AdRegistry.registry
        val callback = MultiImageHolder(tagId, adNum, listener, 13)
        // The loader is created on the first call for a tagId and kept, so later calls reuse it
        // and loadData replaces its stored callback.
        var loader = registry[tagId]
        if (loader == null) {
            loader = ColumbusAdLoader(tagId, adNum, mediaId)
            registry[tagId] = loader
        }
        (loader as ColumbusAdLoader).loadData(callback, retryCount)
    }
}
