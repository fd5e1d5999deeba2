/*
 * Merges incoming shortcut entities for one group with its stored app-component and shortcut-info
 * rows older than the threshold, then writes the merged list and removes search aliases for the
 * pending ids. If no active default app component existed before the merge, the new default gets a
 * usage record seeded with the timestamp as both a usage time and a search-open time. The group's
 * cached links and aliases are refreshed afterwards in every case, and execute simply delegates to
 * run.
 */
package app.search5

import io.objectbox.query.QueryBuilder

import app.search3.ShortcutTypes
import io.branch.search.sesame_lite.internal.ShortcutEntity
import io.branch.search.sesame_lite.internal.ShortcutUsage
import io.objectbox.kotlin.query

/**
 * Merges [shortcuts] with the stored components and shortcut infos of [groupId] below
 * [threshold], then refreshes the cached links and aliases of the group.
 **/
internal class ShortcutMerger(
    private val store: SsmlImporter,
    private val shortcuts: ArrayList<ShortcutEntity>,
    private val pendingIds: ArrayList<*>,
    private val timestamp: Long,
    private val groupId: String,
    private val threshold: Long
) : Runnable {
    /** Runs the merge (inside the caller's transaction). */
    fun execute() = run()

    override fun run() {
        // Selects only rows whose groupId matches case-sensitively, whose timestamp is strictly
        // below threshold, and whose type is app component or shortcut info link; use closes the
        // query once find returns.
        val existingShortcuts = store.dbLazy.value.shortcutBox.query {
            equal(ShortcutEntitySchema.groupIdProperty, groupId, QueryBuilder.StringOrder.CASE_SENSITIVE)
            less(ShortcutEntitySchema.timestamp, threshold)
            `in`(
                ShortcutEntitySchema.typeProperty,
                arrayOf(ShortcutTypes.appComponent, ShortcutTypes.shortcutInfoLink)
            )
        }.use {
            it.find()
        }
        // Debug output is written only when the configured level's ordinal is at least 3.
        if (SearchConfigHolder.config.level.ordinal >= 3)
            SearchConfigHolder.config.writer.debug(
                "SSML-Importer",
                "Merging with ${existingShortcuts.size} old components/shortcutInfos"
            )
        // Captured before merging so the later check knows whether an active default component
        // already existed; active means deactivatedOn is zero or negative.
        val existingContact: ShortcutEntity? = existingShortcuts.run {
            firstOrNull { entity ->
                entity.type == ShortcutTypes.appComponent && entity.isDefault && entity.deactivatedOn <= 0L
            }
        }

        // do the actual merging
        val newShortcuts = store.mergeShortcuts(existingShortcuts, shortcuts)

        // if db changes
        if (newShortcuts.isNotEmpty() || shortcuts.isNotEmpty()) {

            // store merged shortcuts
            store.dbLazy.value.run {
                shortcutBox.put(newShortcuts)
            }

            // Aliases for the pending ids are cleared only on this path, when the merge produced
            // or received shortcuts.
            removeSearchAliases(store.dbLazy.value.searchAliasBox, pendingIds)

            // Without an active default component before the merge, the new default component
            // gets faked usage and search-open times.
            if (existingContact == null) {
                val newContact: ShortcutEntity? = newShortcuts.firstOrNull { entity ->
                    entity.type == ShortcutTypes.appComponent && entity.isDefault && entity.deactivatedOn <= 0L
                }
                if (newContact != null) {
                    if (SearchConfigHolder.config.level.ordinal >= 3)
                        SearchConfigHolder.config.writer.debug(
                            "SSML-Importer",
                            """Adding faked usage/click times for ${newContact.component}: idHash=${newContact.idHash}"""
                        )
                    store.dbLazy.value.run {
                        // Reuses the usage row with the same idHash, or creates one with id 0 so
                        // that ObjectBox inserts it as a new entity on put.
                        val usage = usageBox.query {
                            equal(ShortcutUsageSchema.idHashProperty, newContact.idHash, QueryBuilder.StringOrder.CASE_SENSITIVE)
                        }.use {
                            it.findFirst()
                        } ?: ShortcutUsage(0L, newContact.idHash)

                        // For example, stored times [100, 500] plus timestamp 300 give a max of
                        // 500; the fallback never applies because the list is non-empty after the
                        // append.
                        usage.usageStatsTimes = usage.usageStatsTimes + timestamp
                        usage.maxUsageTime = usage.usageStatsTimes.maxOrNull() ?: timestamp

                        usage.searchOpenTimes = usage.searchOpenTimes + timestamp
                        usage.maxSearchTime = usage.searchOpenTimes.maxOrNull() ?: timestamp

                        usageBox.put(usage)
                    }
                }
            }
        }

        // Runs even when nothing was merged, so the caches always reflect the stored state of the
        // group.
        store.updateCachedLinks(groupId)
        store.updateCachedAliases(null, groupId)
    }
}
