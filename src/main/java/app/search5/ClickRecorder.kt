/*
 * Records a click on a search result as usage in the local database, running as a Runnable. It
 * resolves the clicked id into up to two ids: a search-more id matched against stored template
 * types, the part after a slash in a compound id, or, for link shortcuts, the linked entity's id
 * alongside the link's own. When a known shortcut or search-more id is found, it appends the
 * timestamp to the usage record of every resolved id, creating records as needed, and sets the
 * shared updated flag for the caller. Otherwise it only logs.
 */
package app.search5

import android.os.UserManager
import app.search3.ShortcutTypes
import app.task.DispatchTask
import io.objectbox.query.QueryBuilder
import io.branch.search.sesame_lite.internal.ShortcutEntity
import io.branch.search.sesame_lite.internal.ShortcutUsage
import kotlin.jvm.internal.Ref

/**
 * updated is a reference shared with the caller; run sets it to true after each usage record is
 * stored, and never clears it.
 */
class ClickRecorder(
    val idHash: String,
    val service: ContactActionsRepository,
    val timestamp: Long,
    val checkSerialNumber: Boolean,
    val updated: Ref.BooleanRef
) : Runnable {
    override fun run() {
        var isSearchMore = false
        var parsedId: String? = idHash
        var parsedOriginalId: String?

        if (idHash.startsWith("search-more:")) {
            // Loads every stored template type; the first one that appears anywhere inside idHash
            // wins, and the id is rewritten to search-more: plus the text after the type's first
            // hyphen, so a type x-y gives search-more:y.
            val types = service.database().searchMoreTemplatesBox.query().build().use { query ->
                query.property(SearchMoreTemplateSchema.typeProperty).findStrings()
            }
            for (type in types) {
                if (idHash.indexOf(type) != -1) {
                    isSearchMore = true
                    parsedId = "search-more:" + type.substringAfter("-")
                    break
                }
            }
        }

        // For a compound id such as a/b, usage is looked up under b, while the full a/b is kept as
        // the second id to record.
        if (!isSearchMore && idHash.contains('/')) {
            parsedId = idHash.substringAfter('/')
            parsedOriginalId = idHash
        } else {
            parsedOriginalId = null
        }

        // Search-more ids have no shortcut row, so the shortcut lookup is skipped for them.
        var bestEntity: ShortcutEntity? = if (!isSearchMore && parsedId != null) {
            service.database().shortcutBox.query().equal(ShortcutEntitySchema.idHashProperty, parsedId!!, QueryBuilder.StringOrder.CASE_SENSITIVE).build()
                .use { it.findFirst() }
        } else {
            null
        }

        val secondaryEntity: ShortcutEntity?
        if (!isSearchMore && bestEntity?.type in ShortcutTypes.linkTypes) {
            // resolve the entity the link points to and keep the link as the secondary one
            val shortcutBox = service.database().shortcutBox
            val linkedEntity = if (bestEntity == null) {
                null
            } else {
                // The read transaction's result is taken as the entity the link resolves to, and
                // it may be null.
                shortcutBox.store.callInReadTx(DispatchTask(1, shortcutBox, bestEntity)) as ShortcutEntity?
            }
            val linkedId = linkedEntity?.idHash
            // After this swap the link becomes secondary and its id becomes the original id,
            // replacing any value from a slash split; parsedId becomes the target's id, or null if
            // no target was found.
            secondaryEntity = bestEntity
            bestEntity = linkedEntity
            parsedOriginalId = parsedId
            parsedId = linkedId
        } else {
            secondaryEntity = null
        }

        if (isSearchMore || bestEntity != null || secondaryEntity != null) {
            val conf = SearchConfigHolder.config
            if (conf.level.ordinal >= 3) {
                conf.writer.debug(
                    "SSML-FrontEnd",
                    "Recording usage for known IDs at $timestamp (${formatTimestamp(timestamp)})" +
                            " for parsed IDs=[ $parsedOriginalId, $parsedId ]"
                )
            }
            // The query is built once with a placeholder, and its parameter is reset for each id,
            // so one compiled query serves both ids.
            service.database().usageBox.query().equal(ShortcutUsageSchema.idHashProperty, "", QueryBuilder.StringOrder.CASE_SENSITIVE).build().use { query ->
                // record usage for *all* ids
                listOfNotNull(parsedId, parsedOriginalId)
                    .forEach { hash ->
                        query.setParameter(ShortcutUsageSchema.idHashProperty, hash)
                        // An id with no row yet starts a new usage record with id 0, so put
                        // inserts it.
                        val usages = query.findFirst() ?: ShortcutUsage(0, hash)
                        usages.searchOpenTimes = usages.searchOpenTimes + timestamp
                        // Only the entity whose idHash equals this id is checked; when serial
                        // checking is on and that entity's user serial differs from the current
                        // user's, the click also counts as a usage-stats time.
                        listOfNotNull(bestEntity, secondaryEntity)
                            .find { it.idHash == usages.idHash }
                            ?.apply {
                                val activeUserSerial = service.context
                                    .getSystemService(UserManager::class.java)
                                    .getSerialNumberForUser(android.os.Process.myUserHandle())
                                if (checkSerialNumber && activeUserSerial != userSerial)
                                    usages.usageStatsTimes = usages.usageStatsTimes + timestamp
                            }
                        // The maxima are recomputed from the full lists after appending, with -1
                        // standing for an empty list.
                        usages.maxSearchTime = usages.searchOpenTimes.maxOrNull() ?: -1L
                        usages.maxUsageTime = usages.usageStatsTimes.maxOrNull() ?: -1L
                        // Each recorded click resets the viewed count to zero.
                        usages.viewedCount = 0
                        service.database().usageBox.put(usages)
                        updated.element = true
                    }
            }
        } else {
            // Nothing is written when no id resolved to a known entity or search-more template;
            // the skip is only logged at level ordinal 3 or above.
            SearchConfigHolder.config.let { conf ->
                if (conf.level.ordinal >= 3) {
                    conf.writer.debug(
                        "SSML-FrontEnd",
                        "SKIPPING recording click for unknown IDs at $timestamp: " +
                                "isSearchMore=$isSearchMore: IDs=[ $parsedOriginalId, $parsedId ]"
                    )
                }
            }
        }
    }
}
