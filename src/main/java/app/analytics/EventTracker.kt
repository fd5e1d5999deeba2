package app.analytics

import app.cache.base.SearchEventTracker

/** Reports one named event with its parameters. */
object EventTracker {
    @JvmStatic
    fun track(name: String, params: Map<String, Any?>) {
        val event = SearchEventTracker(name)
        for ((key, value) in params) {
            event.putParam(key, value?.toString())
        }
        event.report()
    }
}
