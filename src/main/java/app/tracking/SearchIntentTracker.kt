package app.tracking

import app.cache.base.BSearchEvent

/** The current search intent's id, which the b_search report keeps in BSearchEvent. */
object SearchIntentTracker {
    val searchIntentId: String
        get() = BSearchEvent.lastValue
}
