/*
 * Builds zero-state shortcut results by normalizing the request limits, splitting the requested
 * types into non-contact and contact types, and splitting each key at its first colon into a key
 * and an optional argument. It then runs a ShortcutSearchTask inside a database transaction. The
 * task writes into a shared BooleanRef and a shared ObjectRef, recording whether shortcuts were
 * removed and which entities were updated. Those same holders are passed to a
 * ViewCountUpdateCoroutine launched on the IO dispatcher afterwards. The elapsed time is recorded
 * as a sample in milliseconds.
 */
package app.search5

import app.search3.Shortcut
import app.search3.ShortcutTypes
import app.search3.SearchRequests
import io.branch.search.sesame_lite.internal.ShortcutEntity
import kotlin.jvm.internal.Ref.BooleanRef
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ZeroStateLoader(
    private val scope: CoroutineScope,
    private val maxResults: Int,
    private val types: Array<String>?,
    private val limit: Int,
    private val clickedCount: Int,
    private val unclickedCount: Int,
    private val keys: Array<String>,
    private val repository: ContactActionsRepository,
    private val groupId: String?,
    private val userSerials: LongArray?
) {

    /**
     * Any Throwable is logged when the level ordinal is at least 1 and yields an empty array; a
     * maxResults of 0 returns empty at once, and a negative value means no limit.
     */
    suspend fun load(): Array<Shortcut> {
        try {
            if (maxResults == 0) return emptyArray()
            var maxResultCount = maxResults
            if (maxResultCount < 0) {
                maxResultCount = Int.MAX_VALUE
            }

            // We need to distinguish between actual phone numbers, contacts without phone numbers
            // (email, app components,..) and shortcuts without contact id
            //
            // contactActions are all the types represented by a phone number
            // zeroStateTypes are exactly the type we need to fetch
            var zeroStateTypes = (types ?: ShortcutTypes.allTypes).filter {
                // With null types, non-contact types come from allTypes and contact types from
                // contactTypes; search-more app entries are never fetched here.
                !ShortcutTypes.isContactType(it) && it !in SearchRequests.searchMoreAppList
            }.toTypedArray()
            var contactActions = (types ?: ShortcutTypes.contactTypes).filter { ShortcutTypes.isContactType(it) }
                .toTypedArray()
            // When only contact types remain, they become the fetched types; for example, types
            // containing a single contact type gives zeroStateTypes of that type and empty
            // contactActions.
            if (zeroStateTypes.isEmpty() && contactActions.isNotEmpty()) {
                zeroStateTypes = contactActions
                contactActions = emptyArray()
            }

            // stop if there are no type
            if (zeroStateTypes.isEmpty()) return emptyArray()

            // do we need to append the intents with other non-contact shortcuts?
            val addExtraShortcuts =
                !(zeroStateTypes.size == 1 && zeroStateTypes[0] == ShortcutTypes.appComponent)

            // Limit recent to at most 'limit' items:
            var limit = limit
            // A negative limit means no cap on recent items.
            if (limit < 0) {
                limit = Int.MAX_VALUE
            }

            val fetchRecents = clickedCount > 0
            val fetchMostViewed = unclickedCount > 0


            // For example, "abc:x" gives key "abc" and value "x", "abc: " gives key "abc" and a
            // null value because the remainder is blank, and "abc" gives key "abc" and a null
            // value.
            val indexOfColons = keys.map { k -> k.indexOf(':') }
            val konfigKeys = keys.mapIndexed { i, _ ->
                val index = indexOfColons[i]
                if (index == -1) keys[i] else keys[i].substring(0, index)
            }.toTypedArray()

            val konfigValues = keys.mapIndexed { i, _ ->
                val index = indexOfColons[i]
                if (index == -1) null else keys[i].substring(index + 1).takeUnless { it.isBlank() }
            }.toTypedArray()

            // hasFallBacks is true for any non-empty keys, while hasArgs needs every key to carry
            // a non-blank value; for example, ["a:1","b"] gives false, and empty keys also give
            // false.
            val hasFallBacks = konfigKeys.isNotEmpty()
            val hasArgs = konfigValues.isNotEmpty() && !konfigValues.contains(null)

            if (SearchConfigHolder.config.level.ordinal >= 3)
                SearchConfigHolder.config.writer.debug(
                    "SSML-FrontEnd",
                    "ZeroState: groupId=$groupId, zeroStateTypes=[${zeroStateTypes.joinToString()}], contactActionTypes=[${contactActions.joinToString()}], maxResultCount=$maxResultCount, userSerials=${userSerials?.toList()}, maxViewed[clicked,unclicked]=[$clickedCount,$unclickedCount], fallbacksCount=${konfigKeys.size}"
                )

            val startTime = System.nanoTime()
            // Mutable holders let the transaction task report results that are read after callInTx
            // returns.
            val shortcutsRemoved = BooleanRef()
            val updatedEntities = kotlin.jvm.internal.Ref.ObjectRef<ArrayList<String>>().apply { element = ArrayList() }
            val shortcuts = repository.database().store.callInTx(
                ShortcutSearchTask(
                    fetchRecents,
                    fetchMostViewed,
                    clickedCount,
                    unclickedCount,
                    shortcutsRemoved,
                    repository,
                    maxResultCount,
                    scope,
                    hasFallBacks,
                    konfigKeys,
                    konfigValues,
                    contactActions,
                    limit,
                    groupId,
                    updatedEntities,
                    userSerials,
                    zeroStateTypes,
                    addExtraShortcuts,
                    hasArgs
                )
            ).toTypedArray()
            // Because && binds tighter than ||, counts are updated when shortcuts were removed, or
            // when recents or most-viewed items were fetched without a group filter. The coroutine
            // is fire-and-forget, so load does not wait for it.
            if (shortcutsRemoved.element || (fetchRecents || fetchMostViewed) && groupId == null) {
                scope.launch(Dispatchers.IO) {
                    ViewCountUpdateCoroutine(
                        repository,
                        shortcutsRemoved,
                        fetchRecents,
                        fetchMostViewed,
                        updatedEntities
                    )()
                }
            }

            // The measured time covers the transaction and the launch, not the coroutine's work;
            // dividing by 1E6 converts nanoseconds to milliseconds.
            val elapsed = System.nanoTime() - startTime
            repository.recordSample(elapsed.toDouble() / 1E6)

            if (SearchConfigHolder.config.level.ordinal >= 3)
                SearchConfigHolder.config.writer.debug(
                    "SSML-FrontEnd",
                    "ZeroState returning ${shortcuts.size} shortcuts: elapsed: ${formatDurationMs(elapsed)}"
                )
            return shortcuts
        } catch (e: Throwable) {
            if (SearchConfigHolder.config.level.ordinal >= 1) {
                SearchConfigHolder.config.writer.error("SSML-FrontEnd", e)
            }
        }
        // Reached only after an exception.
        return emptyArray()
    }
}
