package app.search5

import kotlin.jvm.internal.Ref

/**
 * Replaces the content of a cached box with [items], keeping the previous count in [countRef].
 * [mode] 0 selects the cached link box, any other value the cached alias box.
 */
internal class DatabaseBoxTask(
    private val countRef: Ref.LongRef,
    private val owner: SsmlImporter,
    private val items: ArrayList<*>,
    private val mode: Int
) : Runnable {

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (mode) {
            0 -> {
                // The count is read before removeAll, so countRef receives the previous size, not
                // the new one.
                countRef.element = owner.dbLazy.value.cachedLinkBox.count()
                owner.dbLazy.value.cachedLinkBox.removeAll()
                // Unchecked cast: items must hold the entity type of the selected box.
                owner.dbLazy.value.cachedLinkBox.put(items as Collection<Nothing>)
            }
            else -> {
                countRef.element = owner.dbLazy.value.cachedAliasBox.count()
                owner.dbLazy.value.cachedAliasBox.removeAll()
                owner.dbLazy.value.cachedAliasBox.put(items as Collection<Nothing>)
            }
        }
    }
}
