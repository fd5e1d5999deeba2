package content.loader

import app.news.NewsDataCallback
import app.news.RefreshListener

/**
 * Loads one page of a news channel's content and hands the result, or an error code, to the
 * callback.
 */
interface ContentLoader {
    fun queryContent(
        channel: String,
        position: Int,
        sceneId: String?,
        onFinish: RefreshListener?,
        analyticsGuard: NewsDataCallback,
        timestamp: Long
    )
}
