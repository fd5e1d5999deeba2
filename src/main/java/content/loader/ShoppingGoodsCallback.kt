/*
 * Turns a shopping goods load into a news-data result for the channel named by tag. Every outcome
 * first fires the refresh listener and then updates the empty-channel state in NewsChannelManager.
 * An empty or failed load marks the channel empty only while its switch is on, and otherwise
 * clears the mark. A non-empty load clears the mark after the goods are delivered.
 */
package content.loader

import app.ads4.AdEventListener
import app.news.NewsChannelManager
import app.news.NewsUtils
import app.news.RefreshListener
import app.news.NewsDataCallback
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.Data
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.NewsDataResult
import logging.Logger

class ShoppingGoodsCallback(
    private val onFinish: RefreshListener?,
    private val tag: String,
    private val loadCallback: NewsDataCallback,
    private val timestamp: Long
) : AdEventListener {

    override fun onLoaded(tagId: String, goodsList: List<*>) {
        onFinish?.onRefresh()
        NewsUtils.reportTimeSpent(tag)
        Logger.debug("ShoppingLoader", "load shopping goods complete, [placeId]=1.386.1.24, [size]=${if (goodsList.isEmpty()) 0 else goodsList.size}")
        if (goodsList.isEmpty()) {
            if (NewsChannelManager.isChannelSwitchOn(tag)) {
                NewsChannelManager.markChannelEmpty(tag)
            } else {
                NewsChannelManager.clearEmptyChannel(tag)
            }
            // An empty list is reported as error 1001, the same code onError passes through
            // unchanged.
            loadCallback.onError(1001)
        } else {
            val data = NewsDataResult(Data(goodsList, null, null, null, null), null)
            loadCallback.onNewsData(data, timestamp)
            NewsChannelManager.clearEmptyChannel(tag)
        }
    }

    override fun onError(eCode: Int, tagId: String) {
        Logger.error("ShoppingLoader", "load shopping goods error, [placeId]=1.386.1.24, [eCode]=$eCode")
        onFinish?.onRefresh()
        if (NewsChannelManager.isChannelSwitchOn(tag)) {
            NewsChannelManager.markChannelEmpty(tag)
        } else {
            NewsChannelManager.clearEmptyChannel(tag)
        }
        // Any other code collapses to 1000, so for example 500 becomes 1000; callers only ever see
        // these two codes.
        val errorCode = if (eCode == 1001) 1001 else 1000
        loadCallback.onError(errorCode)
    }
}
