/*
 * A predicate whose mode selects the input type: in mode 0 a String matches on its last path
 * segment or a "search-more" prefix, and any other mode matches by idHash.
 */
package app.search5

import io.branch.search.sesame_lite.internal.ShortcutEntity
import io.branch.search.sesame_lite.internal.ShortcutUsage

class ShortcutFilter(val mode: Int, val keys: Set<String>) : (Any?) -> Boolean {
    override fun invoke(p1: Any?): Boolean = when (mode) {
        0 -> {
            val key = p1 as String
            keys.contains(key.substringAfterLast('/')) || key.startsWith("search-more")
        }
        1 -> keys.contains((p1 as ShortcutUsage).idHash)
        else -> keys.contains((p1 as ShortcutEntity).idHash)
    }
}
