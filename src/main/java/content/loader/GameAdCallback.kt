/*
 * Forwards a game-tab ad load to the hot-news query. On success, a non-empty ad list replaces
 * AdAppManager.goods, the channel's time spent is reported and the size is logged. On error only
 * the code is logged. Both paths then call NewsUtils.queryHotNews with a null tag and no extra
 * parameters.
 */
package content.loader

import app.ads4.AdAppManager
import app.ads4.AdEventListener
import app.news.NewsUtils
import app.news.RefreshListener
import app.news.NewsDataCallback
import logging.Logger

class GameAdCallback(
    private val channel: String,
    private val position: Int,
    private val sceneId: String?,
    private val onFinish: RefreshListener?,
    private val loadCallback: NewsDataCallback,
    private val timestamp: Long
) : AdEventListener {

    override fun onLoaded(tagId: String, adsList: List<*>) {
        if (adsList.isNotEmpty()) {
            AdAppManager.goods = adsList as List<Any>
        }
        NewsUtils.reportTimeSpent(channel)
        val size = adsList.size
        Logger.info("GameLoader", "load game ad complete, size = $size")
        NewsUtils.queryHotNews(channel, position, sceneId, onFinish, loadCallback, null, timestamp, null)
    }

    override fun onError(eCode: Int, tagId: String) {
        Logger.error("GameLoader", "load game ad error, code = $eCode")
        NewsUtils.queryHotNews(channel, position, sceneId, onFinish, loadCallback, null, timestamp, null)
    }
}
