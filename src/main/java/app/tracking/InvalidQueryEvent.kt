package app.tracking

import app.cache.base.InvalidQueryAdsClickEvent

/** The invalid-query ads report that follows a result click, filled and sent like ResultClickEvent. */
class InvalidQueryEvent(name: String) : ResultClickEvent(name) {
    companion object {
        @JvmStatic
        val sequence: Int
            get() = InvalidQueryAdsClickEvent.sourceId
    }
}
