/*
 * Starts game-tab content loads for the news feed. Both entry points record the channel's request
 * start time in NewsUtils.channelTimers. They then request goods ads through
 * AdAppManager.loadGoods and give the query's arguments to an ad callback, which runs the hot-news
 * query once the ad load ends. queryNewsContent also checks the game-tab switch first, and it
 * serves the "recent" category from a JSON list stored in preferences rather than loading ads.
 */
package content.loader

import android.content.SharedPreferences
import app.ads4.AdAppManager
import app.dispatch2.StringFormatter
import app.finder.startup.AppContext
import app.news.NewsDataCallback
import app.news.NewsUtils
import app.news.RefreshListener
import app.news.RequestTime
import app.search.config2.SearchPrefs
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.Data
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.Doc
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.Head
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.NewsDataResult
import logging.Logger

/**
 * 新闻内容加载：游戏模块
 */
class GameContentLoader : ContentLoader {

    override fun queryContent(
        channel: String,
        position: Int,
        sceneId: String?,
        onFinish: RefreshListener?,
        resultCallback: NewsDataCallback,
        timestamp: Long
    ) {
        Logger.info("GameLoader", "queryContent start load game, channel = $channel")
        // A repeated channel keeps its existing RequestTime object, and only its start time is
        // reset, so other holders of that entry see the new time.
        val requestTimeMap = NewsUtils.channelTimers
        val existing = requestTimeMap[channel]
        if (existing == null) {
            requestTimeMap[channel] = RequestTime(System.currentTimeMillis())
        } else {
            existing.startTime = System.currentTimeMillis()
        }

        val cachedGoods: List<*> = AdAppManager.cachedGoods
        // A missing game ad unit id falls back to an empty place id, and the load is still
        // attempted.
        val placeId = AppContext.config.adUnitId.globalSearchZeroTabGame ?: ""
        // The number of ads to request comes from the rc_tab_game_icon_ads_count preference and
        // defaults to 10 when unset.
        val adsCount = (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("rc_tab_game_icon_ads_count", 10)
        val testCode = SearchPrefs.getSeAdTestCode()

        // No category is carried on this path: GameAdCallback queries hot news with a null tag
        // once the ad load ends either way.
        val callback = GameAdCallback(channel, position, sceneId, onFinish, resultCallback, timestamp)
        AdAppManager.loadGoods(placeId, adsCount, testCode, callback)
    }

    /**
     * Loads the game category named by app. Unless app is "popular", the game-tab switch must
     * equal 2, or an empty result is delivered at once. "recent" is read from local preferences.
     * Any other value goes through the ad load, with app as the tag.
     */
    fun queryNewsContent(
        channel: String,
        position: Int,
        sceneId: String,
        onFinish: RefreshListener?,
        analyticsGuard: NewsDataCallback,
        app: String?,
        timestamp: Long
    ) {
        val isPopular = app == "popular"
        // For example, app "news" with a switch value of 1 ends here: the listener is refreshed
        // and an empty list is reported with the caller's timestamp.
        if (!isPopular && SearchPrefs.getGameTabSwitch() != 2) {
            onFinish?.onRefresh()
            // An empty Data list with a null head is delivered through onNewsData, so this counts
            // as no content rather than an error.
            analyticsGuard.onNewsData(NewsDataResult(Data(emptyList<Any>(), null, null, null, null), null), timestamp)
            return
        }

        if (app != "recent") {
            val requestTimeMap = NewsUtils.channelTimers
            val existing = requestTimeMap[channel]
            if (existing == null) {
                requestTimeMap[channel] = RequestTime(System.currentTimeMillis())
            } else {
                existing.startTime = System.currentTimeMillis()
            }

            val cachedGoods: List<*> = AdAppManager.cachedGoods
            val placeId = AppContext.config.adUnitId.globalSearchZeroTabGame ?: ""
            val adsCount = (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("rc_tab_game_icon_ads_count", 10)

            // ChannelAdCallback passes app on as the tag of the hot-news query.
            val callback = ChannelAdCallback(channel, position, sceneId, onFinish, analyticsGuard, app, timestamp)
            AdAppManager.loadGoods(placeId, adsCount, SearchPrefs.getSeAdTestCode(), callback)
        } else {
            if (SearchPrefs.getGameTabSwitch() != 2) {
                onFinish?.onRefresh()
                analyticsGuard.onNewsData(NewsDataResult(Data(emptyList<Any>(), null, null, null, null), null), timestamp)
            } else {
                // Any exception while reading or parsing the stored list yields an empty list
                // instead of propagating.
                val games: List<Any> = try {
                    val prefs = SearchPrefs.getPrefs().sharedPreferences as SharedPreferences
                    val json = prefs.getString("recent_game_list", "")
                    // The JSON is parsed as a list of Doc, and a null parse result also falls back
                    // to an empty list.
                    Gson().fromJson<List<Any>>(json, object : TypeToken<List<Doc>>() {}.type) ?: emptyList()
                } catch (e: Exception) {
                    emptyList()
                }

                // Unlike the empty results, this one carries a non-null Head built with 200,
                // "Success" and "local". Data's second field joins the current time and "recent_"
                // through StringFormatter.concat.
                val data = NewsDataResult(Data(games, StringFormatter.concat(System.currentTimeMillis(), "recent_"), null, null, null), Head(200, "Success", "local", 1, System.currentTimeMillis(), "1.0"))
                onFinish?.onRefresh()
                analyticsGuard.onNewsData(data, timestamp)
            }
        }
    }
}
