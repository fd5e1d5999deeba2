package app.positions

import java.util.concurrent.ConcurrentHashMap

/** The ad items waiting for each result-list position, keyed by position. */
object PositionItemCache {
    @JvmStatic
    val itemsByPosition = ConcurrentHashMap<Int, List<*>>()
}
