package app.stats

import app.cache.base.SearchEvent

/**
 * A statistics event built by name and parameters, sent on report() as a SearchEvent with the
 * same name and parameters.
 */
class StatsEvent(private val name: String) {
    val params = HashMap<String, Any?>()

    fun report() {
        val event = SearchEvent(name)
        params.forEach { (key, value) -> event.put(key, value) }
        event.report()
    }
}
