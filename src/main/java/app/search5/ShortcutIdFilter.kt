package app.search5

import io.branch.search.sesame_lite.internal.ShortcutEntity

/**
 * Keeps entities whose idHash is in the set. An empty set matches nothing.
 */
internal class ShortcutIdFilter(private val set: HashSet<String>) : (ShortcutEntity) -> Boolean {
    override fun invoke(entity: ShortcutEntity): Boolean {
        return set.contains(entity.idHash)
    }
}
