package app.search5

import io.branch.search.sesame_lite.internal.ShortcutEntity

/**
 * Keeps entities whose h() value is in the set. An empty set matches nothing.
 */
class ShortcutIdFilter(private val set: HashSet<String>) : (ShortcutEntity) -> Boolean {
    override fun invoke(entity: ShortcutEntity): Boolean {
        return set.contains(entity.h())
    }
}
