package helpers

import app.dispatch5.SearchUtils
import com.mi.appfinder.common.bean.FinderContainer

/**
 * Exposure reports of the search result cards, sent as SearchUtils' card exposure event.
 */
object CardTracer {
    /** A result card was shown: its card name, the titles of its entries, and the query. */
    @JvmStatic
    fun logCardExposure(card: String, container: FinderContainer, query: String?) {
        val titles = container.mElements?.joinToString(",") { it.title?.toString().orEmpty() }
        SearchUtils.logCardExposure(card, titles, query.orEmpty())
    }

    /** A toggle card was shown, reported under its card name with the given content. */
    @JvmStatic
    fun logExtendsBeans(card: String?, content: String?, query: String?) {
        SearchUtils.logCardExposure(card.orEmpty(), content, query.orEmpty())
    }
}
