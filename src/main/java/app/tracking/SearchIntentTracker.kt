package app.tracking

import app.cache.base.SearchSourceEmber

/** The current search intent's id, which the b_search report keeps in SearchSourceEmber. */
object SearchIntentTracker {
    val searchIntentId: String
        get() = SearchSourceEmber.lastValue
}
