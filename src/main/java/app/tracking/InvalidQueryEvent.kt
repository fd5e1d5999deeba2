package app.tracking

import app.cache.base.SearchSourceMarsh

/** The invalid-query ads report that follows a result click, filled and sent like ResultClickEvent. */
class InvalidQueryEvent(name: String) : ResultClickEvent(name) {
    companion object {
        @JvmStatic
        val sequence: Int
            get() = SearchSourceMarsh.sourceId
    }
}
