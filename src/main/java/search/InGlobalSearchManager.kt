package search

/**
 * Whether the search runs inside another app's global search, which brings up the keyboard
 * itself; the search screen then does not show it.
 */
object InGlobalSearchManager {
    @JvmField
    var active = false

    @JvmStatic
    fun isActive(): Boolean = active
}
