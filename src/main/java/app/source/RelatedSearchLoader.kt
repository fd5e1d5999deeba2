package app.source

import android.app.Application
import app.config2.CommonUtils
import app.search.config2.SearchPrefs
import app.tracking.EventPublisher
import app.tracking.SuggestionLoader
import kotlinx.coroutines.Job
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import search.callback.SearchResultListener
import java.io.StringReader
import java.net.URLEncoder

/**
 * The related searches shown under the web-search card: the search engine's completions of the
 * query. One instance serves the global search; primary holds the latest query, so a reply for an
 * older one is dropped.
 */
class RelatedSearchLoader : SuggestionLoader(1) {

    var query: String?
        get() = primary as String?
        set(value) {
            primary = value
        }

    /** The load still running for the previous query, cancelled when a new one starts. */
    var job: Job? = null

    /** The card name the exposure and click reports use for these rows. */
    fun cardName(): String = if ("RU".equals(CommonUtils.region, ignoreCase = true)) "yandex" else {
        if (SearchPrefs.isAiAnswerFunctionEnabled()) "related_search_ai" else "related_search"
    }

    suspend fun loadSuggestions(application: Application, query: String?, bar: SearchResultListener) =
        loadSuggestions(this, application, query ?: "", bar)

    override fun buildQueryUrl(query: String): String = String.format(
        "https://google.com/complete/search?output=toolbar&gl=%s&hl=%s&q=%s",
        CommonUtils.getRegion(), CommonUtils.getLanguage2(), URLEncoder.encode(query, "UTF-8")
    )

    /** The data attribute of each suggestion element of the reply. */
    override fun parseSuggestions(application: Application, text: String): ArrayList<Any?> {
        val suggestions = ArrayList<Any?>()
        val parser = XmlPullParserFactory.newInstance().newPullParser()
        parser.setInput(StringReader(text))
        while (parser.eventType != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType == XmlPullParser.START_TAG && parser.name == "suggestion") {
                suggestions.add(parser.getAttributeValue(null, "data"))
            }
            parser.next()
        }
        return suggestions
    }

    override fun cacheKey(): String = cardName()

    override fun isEnabled(): Boolean = SearchPrefs.getPrefs().sharedPreferences.getBoolean("related_search_switch", false)

    override fun commonParams(): Map<Any?, Any?>? = null

    override fun extraParams(): Map<Any?, Any?>? = null

    override fun publishers(): ArrayList<EventPublisher>? = null

    override fun publisher(): EventPublisher? = null

    companion object {
        @JvmField
        val instance = RelatedSearchLoader()
    }
}
