package click

import app.cache.base.SearchboxClickEvent

/**
 * Reports a click on a search box entry (such as "ai_answer") with the source of the hint shown.
 */
object ClickTracker {
    @JvmStatic
    fun trackClick(type: String, hintSource: String) {
        val event = SearchboxClickEvent("searchbox_click")
        event.putParam("type", type)
        event.putParam("hint_source", hintSource)
        event.report()
    }
}
