package stats

import app.cache.base.SearchSourceMeadow

/** Reports clicks on the zero page's games; from tells which row was tapped. */
object GameTracker {
    @JvmStatic
    fun trackGameClick(from: Int) {
        val event = SearchSourceMeadow("game_click")
        event.params["from"] = from
        event.report()
    }
}
