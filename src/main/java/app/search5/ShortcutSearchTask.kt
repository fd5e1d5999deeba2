/*
 * Answers a shortcut lookup by drawing on three ObjectBox sources in priority order: shortcuts
 * ranked by their usage records, then fallback shortcuts matching requested package and class
 * pairs, then any remaining shortcuts sorted by label. A jail filter, built from view counts and
 * search times, hides some id hashes. When jailed entries block results and the jail has not been
 * reset yet, the search sets the shared jailState flag and runs once more without the jail. The
 * collected entities are then joined with usage scores, aliases and optional contact actions to
 * form Shortcut objects. jailState and resultIds are Refs that the caller also holds, so the
 * caller sees the reset and the collected id hashes.
 */
package app.search5

import app.search3.FuzzyUtils
import app.search3.Shortcut
import app.search3.ShortcutTypes
import io.branch.search.sesame_lite.internal.SearchAlias
import io.branch.search.sesame_lite.internal.ShortcutEntity
import io.branch.search.sesame_lite.internal.ShortcutUsage
import io.objectbox.query.QueryBuilder
import java.util.concurrent.Callable
import kotlin.jvm.internal.Ref

/**
 * Runs one search per call(). The Ref parameters are read, and in the case of jailState and
 * resultIds also written, through shared holders rather than copies.
 */
internal class ShortcutSearchTask(
    val filterByFrequency: Boolean,
    val filterByRecency: Boolean,
    val frequencyThreshold: Int,
    val recencyThreshold: Int,
    val jailState: Ref.BooleanRef,
    val database: ContactActionsRepository,
    val maxResults: Int,
    scope: kotlinx.coroutines.CoroutineScope,
    val includeFallback: Boolean,
    val packageNames: Array<String>,
    classNames: Array<String?>,
    val requestedExtras: Ref.ObjectRef<Array<String>>,
    val extraLimit: Int,
    val searchText: String?,
    resultIds: Ref.ObjectRef<ArrayList<String>>,
    val shortcutIds: LongArray?,
    val packageFilter: Ref.ObjectRef<Array<String>>,
    val preferRecent: Boolean,
    val matchClassNames: Boolean
) : Callable<List<Shortcut>> {

    /**
     * Indexed in step with packageNames: the entry at index i is the class for packageNames[i],
     * and null means a plain app component. It must be at least as long as packageNames, because
     * the fallback matching loop reads it at every index of packageNames.
     */
    val classNames: Array<String?> = classNames
    val resultIds: Ref.ObjectRef<ArrayList<String>> = resultIds

    /** The zero-state loader's form: the requested extras and the package filter as plain arrays. */
    constructor(
        filterByFrequency: Boolean, filterByRecency: Boolean, frequencyThreshold: Int, recencyThreshold: Int,
        jailState: Ref.BooleanRef, database: ContactActionsRepository, maxResults: Int, scope: kotlinx.coroutines.CoroutineScope,
        includeFallback: Boolean, packageNames: Array<String>, classNames: Array<String?>, requestedExtras: Array<String>,
        extraLimit: Int, searchText: String?, resultIds: Ref.ObjectRef<ArrayList<String>>, shortcutIds: LongArray?,
        packageFilter: Array<String>, preferRecent: Boolean, matchClassNames: Boolean
    ) : this(
        filterByFrequency, filterByRecency, frequencyThreshold, recencyThreshold, jailState, database, maxResults, scope,
        includeFallback, packageNames, classNames, Ref.ObjectRef<Array<String>>().apply { element = requestedExtras },
        extraLimit, searchText, resultIds, shortcutIds, Ref.ObjectRef<Array<String>>().apply { element = packageFilter },
        preferRecent, matchClassNames
    )

    /**
     * Returns at most maxResults shortcuts. The loop body can run twice, and the alias lookup can
     * throw when searchText is null, as explained below.
     */
    override fun call(): List<Shortcut> {
        // One wall-clock instant is used both as the ranking reference for the usage comparator
        // and as the reference for the frecency scores, so both see the same "now".
        val sessionId = System.currentTimeMillis()

        val results = mutableListOf<ShortcutEntity>()
        val usages = mutableListOf<ShortcutUsage>()

        // track re-queries. we will only re-query once
        var shouldRequery = false
        // Runs at most twice. A re-query first sets jailState.element to true, which empties the
        // jailed set. It also makes the checks on the second pass take the continue path, and
        // continue ends a do-while whose flag was just cleared.
        do {
            if (shouldRequery) {
                // A re-query starts from scratch, so the first pass's partial results must not
                // leak into the second.
                results.clear()
                usages.clear()
            }

            // step 0: filter what can be returned based on frequency/recency requirements
            // viewedCount counts the views since the last click (ClickRecorder resets it):
            // frequency jails entries clicked before, recency those never clicked.
            val frequencyCond = ShortcutUsageSchema.viewedCountProperty.greaterOrEqual(frequencyThreshold.toLong())
                .and(ShortcutUsageSchema.maxSearchTimeProperty.greater(0L))
            val recencyCond = ShortcutUsageSchema.viewedCountProperty.greaterOrEqual(recencyThreshold.toLong())
                .and(ShortcutUsageSchema.maxSearchTimeProperty.lessOrEqual(0L))
            // With both filters on, an entry is jailed if it meets either rule. With neither on,
            // cond is null and nothing is jailed.
            val cond = if (filterByFrequency && filterByRecency) {
                frequencyCond.or(recencyCond)
            } else if (filterByFrequency) {
                frequencyCond
            } else if (filterByRecency) {
                recencyCond
            } else {
                null
            }

            // find the id hashes that must not be returned, unless the jail has already been reset
            val jailed: Set<String> = if (!jailState.element && cond != null) {
                database.database().usageBox.query(cond).build().use { q ->
                    q.property(ShortcutUsageSchema.idHashProperty).findStrings()
                }.toSet()
            } else {
                emptySet()
            }
            val logger = SearchConfigHolder.config
            // The message is only built when the configured level's ordinal is at least 3, so the
            // interpolation costs nothing otherwise.
            if (logger.level.ordinal >= 3) {
                logger.writer.debug(
                    "SSML-FrontEnd",
                    "Found ${jailed.size} jailed ID hashes [needsJailReset=${jailState.element}, needsToBeRequeried=$shouldRequery]"
                )
            }

            // step 1: look for compatible shortcuts based on what was sent
            val tsQuery = database.database().shortcutBox.query().apply {
                if (!searchText.isNullOrBlank()) {
                    equal(ShortcutEntitySchema.groupIdProperty, searchText, QueryBuilder.StringOrder.CASE_SENSITIVE)
                }
                if (shortcutIds != null) {
                    // Appending -1L keeps the IN list non-empty even when shortcutIds is an empty
                    // array.
                    `in`(ShortcutEntitySchema.userSerialProperty, shortcutIds + -1L)
                }
                // Only rows with a negative deactivatedOn value are candidates here, and in both
                // later queries.
                less(ShortcutEntitySchema.deactivatedOnProperty, 0L)
                // packageFilter constrains the type column, not the package name column.
                `in`(ShortcutEntitySchema.typeProperty, packageFilter.element, QueryBuilder.StringOrder.CASE_SENSITIVE)
            }
            val packageScoped = tsQuery.build()
                .use { q ->
                    q.property(ShortcutEntitySchema.idHashProperty).findStrings()
                }.toList()

            // create the query to get usages
            val usageQuery = database.database().usageBox.query().apply {
                // If no shortcut passed step 1, this list is empty, so no usage row can match.
                `in`(ShortcutUsageSchema.idHashProperty, packageScoped.toTypedArray(), QueryBuilder.StringOrder.CASE_SENSITIVE)
                greaterOrEqual(ShortcutUsageSchema.maxUsageTimeProperty, 0L)
                or()
                greaterOrEqual(ShortcutUsageSchema.maxSearchTimeProperty, 0L)
            }

            // drop the jailed usages, then rank the rest and keep as many as are allowed
            val allowed = maxResults - results.size
            val queryRes = usageQuery
                .build()
                .use { q ->
                    val found = q.find()
                    // removeAll returns true when at least one usage was jailed. That flag later
                    // decides whether a re-query is worthwhile.
                    Pair(found.removeAll { jailed.contains(it.idHash) }, found)
                }
            usages.addAll(queryRes.second.sortedWith(ShortcutUsageComparator(sessionId, preferRecent))
                .take(allowed))

            // step 6: get everything related to our list of shortcuts
            val related: Map<String, ShortcutEntity> =
                database.database().shortcutBox.query()
                    .apply {
                        // toMap keeps the last entity per idHash, so duplicates collapse to one.
                        `in`(ShortcutEntitySchema.idHashProperty, usages.map { f -> f.idHash }.toTypedArray(), QueryBuilder.StringOrder.CASE_SENSITIVE)
                    }
                    .build()
                    .use { q ->
                        q.find()
                    }
                    .map { it.idHash to it }.toMap()

            // step 7: keep the shortcuts in the order of their usages
            val rawRelated: MutableList<ShortcutEntity> = usages
                .mapNotNull { u -> related[u.idHash] }
                .toMutableList()
            results.addAll(rawRelated)

            // Example: with maxResults 8 and 3 ranked shortcuts found, missing is 5.
            val missing = maxResults - results.size
            var missedJailedExecutionCandidate = false
            // The fallback only runs when the ranked usages left room and the caller asked for it.
            if (missing > 0 && includeFallback) {
                val rConditions = database.database().shortcutBox.query().apply {
                    if (!searchText.isNullOrBlank()) {
                        equal(ShortcutEntitySchema.groupIdProperty, searchText, QueryBuilder.StringOrder.CASE_SENSITIVE)
                    }
                    if (shortcutIds != null) {
                        `in`(ShortcutEntitySchema.userSerialProperty, shortcutIds + -1L)
                    }
                    less(ShortcutEntitySchema.deactivatedOnProperty, 0L)
                    `in`(ShortcutEntitySchema.typeProperty, packageFilter.element, QueryBuilder.StringOrder.CASE_SENSITIVE)
                    // Excludes each shortcut already taken from usages, one notEqual condition per
                    // entry.
                    rawRelated.forEach { s -> notEqual(ShortcutEntitySchema.idHashProperty, s.idHash, QueryBuilder.StringOrder.CASE_SENSITIVE) }
                    `in`(ShortcutEntitySchema.packageNameProperty, packageNames, QueryBuilder.StringOrder.CASE_SENSITIVE)
                    // class names are only matched when requested
                    if (matchClassNames) {
                        // Null class names are removed, so app-component requests never narrow
                        // this column.
                        `in`(ShortcutEntitySchema.typeData1Property, classNames.filterNotNull().toTypedArray(), QueryBuilder.StringOrder.CASE_SENSITIVE)
                    }
                }
                val descendants = rConditions
                    .build()
                    .use { q ->
                        q.find()
                    }

                // The flag records whether the jail hid any fallback candidate, not just whether
                // results shrank.
                missedJailedExecutionCandidate = descendants.removeAll { jailed.contains(it.idHash) }

                // keep only the shortcuts that match a requested package (and class), ordered by the request's index
                if (descendants.isNotEmpty()) {
                    val map = hashMapOf<String, Int>()
                    descendants.forEach { desc: ShortcutEntity ->
                        when {
                            desc.type == ShortcutTypes.appComponent -> {
                                for (index in packageNames.indices) {
                                    if (packageNames[index] == desc.packageName && classNames[index] == null) {
                                        map[desc.idHash] = index
                                        break
                                    }
                                }
                            }
                            ShortcutTypes.CLASS_BASED.contains(desc.type) -> {
                                for (index in packageNames.indices) {
                                    if (packageNames[index] == desc.packageName && classNames[index] == desc.typeData1) {
                                        map[desc.idHash] = index
                                        break
                                    }
                                }
                            }
                            else -> Unit
                        }
                    }
                    // Every matched candidate is added, with no cap at missing, so results can end
                    // up longer than maxResults. sortedBy is stable, so entries sharing an index
                    // keep their query order.
                    results.addAll(descendants.filter { map.containsKey(it.idHash) }
                        .sortedBy { map[it.idHash] })
                }
            }

            // get the remaining if possible excluding what was used and return the matching cases
            if (maxResults - results.size < missing ||
                !missedJailedExecutionCandidate ||
                jailState.element
            ) {
                var lowMemThrowup = false
                if (maxResults - results.size > 0) {
                    val cond = database.database().shortcutBox.query().apply {
                        if (!searchText.isNullOrBlank()) {
                            equal(ShortcutEntitySchema.groupIdProperty, searchText, QueryBuilder.StringOrder.CASE_SENSITIVE)
                        }
                        if (shortcutIds != null) {
                            `in`(ShortcutEntitySchema.userSerialProperty, shortcutIds + -1L)
                        }
                        less(ShortcutEntitySchema.deactivatedOnProperty, 0L)
                        results.forEach { s -> notEqual(ShortcutEntitySchema.idHashProperty, s.idHash, QueryBuilder.StringOrder.CASE_SENSITIVE) }
                        `in`(ShortcutEntitySchema.typeProperty, packageFilter.element, QueryBuilder.StringOrder.CASE_SENSITIVE)
                        // Orders by display label ascending, using the default order flags.
                        order(ShortcutEntitySchema.displayLabelProperty, 0)
                    }
                    lowMemThrowup = cond
                        .build()
                        .use {
                            var localUh = false
                            // findLazy loads entities only when they are accessed, and the loop
                            // stops as soon as results reaches maxResults. Jailed entries are
                            // skipped, but they are noted in localUh.
                            val lazyList = it.findLazy()
                            for (index in 0 until lazyList.size) {
                                val field = lazyList[index] ?: continue
                                if (jailed.contains(field.idHash)) {
                                    localUh = true
                                } else {
                                    results.add(field)
                                    if (results.size >= maxResults) {
                                        break
                                    }
                                }
                            }
                            localUh
                        }
                }

                // re-query only when nothing was found because of jailed shortcuts and the jail was not reset yet
                if (results.size != 0 ||
                    !(queryRes.first || missedJailedExecutionCandidate || lowMemThrowup) ||
                    jailState.element
                ) {
                    shouldRequery = false
                    continue
                }
                // jailState is a shared Ref, so this reset is visible to everyone who holds it.
                jailState.element = true
            } else {
                // Resets the jail and repeats even if ranked usages already filled some results;
                // those results are then cleared at the top of the loop.
                jailState.element = true
            }
            shouldRequery = true
        } while (shouldRequery)

        // Fallback and fill entries have no usage, so their two scores keep whatever defaults
        // JoinedResult provides.
        return results.map { u ->
            JoinedResult(
                entity = u,
                usage = usages.firstOrNull { f -> f.idHash == u.idHash }
            ).apply {
                val matched = usage
                if (matched != null) {
                    searchTimesScore = FuzzyUtils.frecencyScore(matched.searchOpenTimes, sessionId)
                    usageTimesScore = FuzzyUtils.frecencyScore(matched.usageStatsTimes, sessionId)
                }
            }
        }.let { f ->
            // we need to attach all of the aliases from search to the shortcut entities that match
            // so that we can derive the required strings for our result
            val aliases = database.database().searchAliasBox
                .query()
                .apply {
                    // Fetches aliases for every collected shortcut, not only those kept after the
                    // maxResults cut below.
                    `in`(SearchAliasSchema.idHashProperty, f.map { joined -> joined.entity!!.idHash }.toTypedArray(), QueryBuilder.StringOrder.CASE_SENSITIVE)
                    order(SearchAliasSchema.sourceProperty, QueryBuilder.DESCENDING)
                }
                .build().use {
                    it.find()
                }
            // Because aliases are sorted by source descending, distinctBy keeps, for each idHash,
            // the alias with the highest source value.
            val uniqueAliases = aliases.distinctBy { alias -> alias.idHash }

            val shortcuts = ArrayList<Shortcut>()
            for (joinedResult in f) {
                // extra actions are only built for shortcuts of the actionable type
                val intents =
                    if (requestedExtras.element.isNotEmpty() &&
                        joinedResult.entity!!.type == ShortcutTypes.contactType
                    ) {
                        // Extra actions are only requested when at least one extra was asked for.
                        // extraLimit is passed on unchanged.
                        database.contactActionShortcuts(
                            joinedResult.entity!!, requestedExtras.element, extraLimit
                        )
                    } else null

                // without a search text there must be an alias whose shortcut id hash matches this shortcut
                val alias: SearchAlias? =
                    if (searchText == null) {
                        // first throws NoSuchElementException when no alias matches, which aborts
                        // the whole call.
                        uniqueAliases.first { candidate -> candidate.idHash == joinedResult.entity!!.idHash }
                    } else {
                        null
                    }
                joinedResult.alias = alias
                val shortcut = joinedResult.entity!!
                val resultAlias = joinedResult.alias

                // The alias's effective display, when an alias is present, replaces the entity's
                // label in both label positions.
                shortcuts.add(
                    Shortcut(
                        shortcut.id,
                        shortcut.groupId,
                        shortcut.type,
                        shortcut.packageName,
                        resultAlias?.getEffectiveDisplay() ?: shortcut.displayLabel,
                        resultAlias?.getEffectiveDisplay() ?: shortcut.displayLabel,
                        0.0,
                        IntArray(0),
                        false,
                        joinedResult.searchTimesScore,
                        joinedResult.usageTimesScore,
                        ContactActionsRepository.toShortcutInfo(joinedResult, extraLimit),
                        intents ?: arrayOf()
                    )
                )
                if (searchText == null &&
                    joinedResult.entity!!.type != ShortcutTypes.appComponent
                ) {
                    // Only filled when searchText is null, and app components are never recorded.
                    // Each id is added before the size check, so each recorded id belongs to a
                    // returned shortcut.
                    resultIds.element.add(joinedResult.entity!!.idHash)
                }
                // Trims the output to maxResults, because the fallback step can push results past
                // that limit.
                if (shortcuts.size >= maxResults) {
                    break
                }
            }
            shortcuts
        }
    }
}
