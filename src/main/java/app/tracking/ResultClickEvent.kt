package app.tracking

import app.cache.base.SearchTracerBase
import app.state.SearchStateHolder

/** A result page click report; putString sets a parameter (empty ones too) and track sends it. */
open class ResultClickEvent(name: String) : SearchTracerBase(name) {
    fun putString(key: String, value: String?) = put(key, value)

    fun track() = SuggestionLoader.updateOnMainThread(this, false, false, 3)

    companion object {
        /** The query the clicked results were found for: the search bar's. */
        @JvmStatic
        val query: String
            get() = SearchStateHolder.current()?.query.orEmpty()
    }
}
