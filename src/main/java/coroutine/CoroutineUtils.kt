package coroutine

import app.cache.base.SearchSourceMeadow

/** Reports clicks on the zero page's live banner. */
object CoroutineUtils {
    @JvmStatic
    fun trackLiveClick(label: String) {
        val event = SearchSourceMeadow("live_click")
        event.putParam("label", label)
        event.report()
    }
}
