/*
 * Requests one page of content for the owner's current channel and, when ads are enabled, starts
 * an ad load as well. The channel, page index, next-page URL and last request time are read from
 * the owner when run executes. Results go back to the owner through the callback.
 */
package app.news

import android.content.Context
import app.ads4.AdAppManager
import app.ads4.AdEventListener
import app.finder.startup.AppContext
import app.search.config2.SearchPrefs
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.NewsDataResult
import kotlinx.coroutines.CoroutineScope

private class LoadContentCoroutine(
    private val owner: NewsListFragment,
    private val channelItem: RefreshListener,
    private val refresh: Boolean,
    private val context: Context
) {
    fun CoroutineScope.run() {
        // The page goes into the list: a refresh replaces it, otherwise it is appended.
        val callback = object : NewsDataCallback {
            // The error code is not used; any error switches the owner to its failure state.
            override fun onError(i: Int) = owner.showFailureState()

            override fun onNewsData(newsDataResult: NewsDataResult, j: Long) = owner.updateList(newsDataResult, !refresh)
        }
        owner.contentLoader.queryContent(owner.mCurChannel, owner.pageIndex, owner.nextPageUrl, channelItem, callback, owner.lastRequestTime)
        // 启用广告时加载新闻页广告
        if (owner.adsEnabled) {
            // The ad load is started regardless of the content result. The cast throws if the
            // owner's lazy delegate value is not an AdEventListener.
            AdAppManager.loadGoods(
                AppContext.getConfig().adUnitId.globalSearchNewsH5, 1, SearchPrefs.getSeAdTestCode(),
                owner.lazyDelegate.value as AdEventListener
            )
        }
    }
}
