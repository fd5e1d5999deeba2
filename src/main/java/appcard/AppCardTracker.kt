package appcard

import app.cache.base.InstallationIds
import app.cache.base.ResultContentShowEvent
import app.search2.SearchBarController
import app.tracking.SuggestionLoader
import com.mi.appfinder.common.bean.FinderContainer

/**
 * Reports an app's card put on the result page: one result_page_content_show event with the
 * card's source, the app's package and the query.
 */
object AppCardTracker {
    @JvmStatic
    fun reportAppCardClick(source: String, container: FinderContainer, query: String) {
        val event = ResultContentShowEvent()
        ResultContentShowEvent.addKeyboardSwitch(event)
        event.put("location_card", source)
        event.put("package_name", (container as? model.AppFinderContainer)?.component?.packageName ?: "")
        ResultContentShowEvent.addSearchSession(event, InstallationIds.getSearchSessionId(false))
        event.put("query", query)
        event.put("source", SearchBarController.hintSource)
        ResultContentShowEvent.addSearchHintSwitch(event)
        SuggestionLoader.updateOnMainThread(event, false, false, 3)
    }
}
