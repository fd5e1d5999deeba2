/*
 * Loads sports news by forwarding to NewsUtils.queryHotNews with the device's time zone attached
 * as an extra parameter. Each query resets the channel's request start time in
 * NewsUtils.channelTimers before the request. queryContent is queryByCategory with no category.
 */
package content.loader

import app.news.NewsDataCallback
import app.news.NewsUtils
import app.news.RefreshListener
import app.news.RequestTime
import logging.Logger
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * 新闻内容加载：体育频道
 */
class SportsContentLoader : ContentLoader {

    override fun queryContent(
        channel: String,
        position: Int,
        sceneId: String?,
        onFinish: RefreshListener?,
        analyticsGuard: NewsDataCallback,
        timestamp: Long
    ) {
        queryByCategory(channel, position, sceneId, onFinish, analyticsGuard, null, timestamp)
    }

    fun queryByCategory(
        channel: String,
        position: Int,
        sceneId: String?,
        onFinish: RefreshListener?,
        analyticsGuard: NewsDataCallback,
        app: String?,
        timestamp: Long
    ) {
        Logger.info("SportsLoader", "queryContentByCategory, channel=$channel, cid=$app")
        val requestTimeMap = NewsUtils.channelTimers
        val existing = requestTimeMap[channel]
        if (existing == null) {
            requestTimeMap[channel] = RequestTime(System.currentTimeMillis())
        } else {
            existing.startTime = System.currentTimeMillis()
        }

        // rawOffset leaves out daylight saving, so the standard offset is sent even during summer
        // time.
        val timezoneOffset = TimeZone.getDefault().rawOffset.toLong()
        val totalMinutes = TimeUnit.MILLISECONDS.toMinutes(timezoneOffset)
        val sign = if (totalMinutes >= 0) "+" else "-"
        val hours = Math.abs(totalMinutes) / 60L
        val minutes = Math.abs(totalMinutes) % 60L
        // Example: an offset of -12600000 ms is -210 minutes, which gives sign "-", 3 hours and 30
        // minutes, formatted as "-03:30".
        val timezone = String.format("%s%02d:%02d", sign, hours, minutes)

        val extra = mapOf(Pair("timezone", timezone))
        NewsUtils.queryHotNews(channel, position, sceneId, onFinish, analyticsGuard, app, timestamp, extra)
    }
}
