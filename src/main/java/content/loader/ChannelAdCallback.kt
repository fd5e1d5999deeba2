/*
 * Bridges a goods ad load into the hot-news query. Whether the ad request succeeds or fails, the
 * channel, position, scene, listener, callback, tag and timestamp captured at construction are
 * passed unchanged to NewsUtils.queryHotNews, with no extra parameters.
 */
package content.loader

import app.ads4.AdAppManager
import app.ads4.AdEventListener
import app.news.NewsDataCallback
import app.news.NewsUtils
import app.news.RefreshListener

class ChannelAdCallback(
    private val channel: String,
    private val position: Int,
    private val sceneId: String?,
    private val onFinish: RefreshListener?,
    private val resultCallback: NewsDataCallback,
    private val tag: String?,
    private val timestamp: Long
) : AdEventListener {

    override fun onLoaded(tagId: String, adsList: List<*>) {
        if (adsList.isNotEmpty()) {
            // An empty result leaves the previously stored AdAppManager.goods in place instead of
            // clearing it.
            AdAppManager.goods = adsList as List<Any>
        }
        NewsUtils.reportTimeSpent(channel)
        NewsUtils.queryHotNews(channel, position, sceneId, onFinish, resultCallback, tag, timestamp, null)
    }

    override fun onError(eCode: Int, tagId: String) {
        NewsUtils.queryHotNews(channel, position, sceneId, onFinish, resultCallback, tag, timestamp, null)
    }
}
