package app.exposure

import app.cache.base.InstallationIds
import app.cache.base.ResultContentReturnEvent
import com.mi.appfinder.common.bean.FinderEntity
import com.mi.appfinder.ui.globalsearch.searchPage.bean.ExtendsBean

/**
 * Reports the results that a search shows as result_page_content_return events: one event per
 * shown item, naming the card it is in, its content and the query.
 */
object ExposureReporter {
    @JvmStatic
    fun reportCard(card: String, content: String, query: String?) {
        val event = ResultContentReturnEvent()
        ResultContentReturnEvent.addKeyboardSwitch(event)
        event.put("location_card", card)
        event.put("content", content)
        event.put("query", query)
        ResultContentReturnEvent.addSearchSession(event, InstallationIds.getSearchSessionId(false))
        ResultContentReturnEvent.addSearchHintSwitch(event)
        event.report()
    }

    /** Local files and other beans: the content is the bean's text, else its path. */
    @JvmStatic
    fun reportBeans(card: String, query: String?, beans: List<ExtendsBean>?) {
        beans?.forEach { reportCard(card, it.content?.toString() ?: it.path, query) }
    }

    /** Apps, contacts and other entities: the content is the package name, else the title. */
    @JvmStatic
    fun reportEntities(query: String?, entities: List<FinderEntity>?) {
        entities?.forEach { reportCard("best_match", it.packageName ?: it.title?.toString() ?: "", query) }
    }
}
