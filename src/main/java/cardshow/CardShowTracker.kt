package cardshow

import app.cache.base.InstallationIds
import app.cache.base.ResultContentShowEvent
import app.search2.SearchBarController
import app.tracking.SuggestionLoader

/**
 * Reports that a result card came into view: one result_page_content_show event with the card's
 * source, its section code and the query.
 */
object CardShowTracker {
    @JvmStatic
    fun report(source: String?, code: String?, data: Any?, query: String) {
        val event = ResultContentShowEvent()
        ResultContentShowEvent.addKeyboardSwitch(event)
        event.put("location_card", source)
        event.put("intent", code ?: "")
        ResultContentShowEvent.addSearchSession(event, InstallationIds.getSearchSessionId(false))
        event.put("query", query)
        event.put("source", SearchBarController.hintSource)
        ResultContentShowEvent.addSearchHintSwitch(event)
        SuggestionLoader.updateOnMainThread(event, false, false, 3)
    }
}
