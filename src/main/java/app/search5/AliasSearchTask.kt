/*
 * Runs a staged shortcut search as a Callable. First it collects the idHash strings of active
 * shortcuts that match the package, user serial and type filters. It then loads the aliases for
 * those hashes and fuzzy-matches every query term against each one. Matches are sorted by a
 * ShortcutComparator and deduplicated by idHash. Depending on the comparator's maxLevel, they are
 * then enriched with usage, entity, parent-entity and parent-usage data and sorted again. Finally,
 * results are handled in chunks: missing entities and usages are loaded and Shortcut objects are
 * built, with output capped at chunkSize.
 */
package app.search5

import io.objectbox.query.QueryBuilder

import app.search3.FuzzyUtils
import app.search3.Shortcut
import app.search3.ShortcutTypes
import io.objectbox.kotlin.query
import java.util.concurrent.Callable

/**
 * AliasSearchTask queries SearchAlias entries with fuzzy matching and resolves
 * each alias to its parent ShortcutEntity to build Shortcut results.
 */
internal class AliasSearchTask(
    private val store: ContactActionsRepository,
    private val chunkSize: Int,
    private val extraFilters: Array<String>,
    private val mode: Int,
    private val queryText: String?,
    private val ids: LongArray?,
    private val packageFilters: Array<String>,
    private val terms: Array<String>,
    private val prefix: String,
    private val descending: Boolean,
    private val matchMode: Long,
    private val fuzzy: Boolean,
) : Callable<List<Shortcut>> {

    override fun call(): List<Shortcut> {
        // Captured once so that every frecency score in this call is measured against the same
        // reference time.
        val queryTime = System.currentTimeMillis()

        // Phase 1: Get shortcut hashes matching package and filters
        val shortcutQuery = store.database().shortcutBox.query {
            // A null or blank queryText leaves the package unrestricted.
            if (queryText != null && !queryText.isBlank()) {
                equal(ShortcutEntitySchema.packageNameProperty, queryText, QueryBuilder.StringOrder.CASE_SENSITIVE)
            }
            if (ids != null) {
                // -1 is the serial of entries shared by all users.
                `in`(ShortcutEntitySchema.userSerialProperty, ids + -1L)
            }
            // packageFilters is matched against the type property, not the package name.
            `in`(ShortcutEntitySchema.typeProperty, packageFilters, QueryBuilder.StringOrder.CASE_SENSITIVE)
            // Only shortcuts with a negative deactivatedOn pass; ShortcutCleanupTask sets it to a
            // timestamp to deactivate entries.
            less(ShortcutEntitySchema.deactivatedOnProperty, 0)
        }
        // Only the idHash column is read, and the query is closed by use before the alias phase
        // starts.
        val idHashes = shortcutQuery.use { q -> q.property(ShortcutEntitySchema.idHashProperty).findStrings() }

        // Phase 2: Get SearchAlias objects for matching shortcuts
        val aliasQuery = store.database().searchAliasBox.query {
            // For a single term shorter than three characters, each of its characters must appear
            // case-sensitively in matchDisplay; for example, "ab" adds contains "a" and contains
            // "b". Longer or multiple terms skip this prefilter.
            if (terms.size == 1 && terms[0].length < 3) {
                terms[0].forEach { char ->
                    contains(SearchAliasSchema.matchDisplayProperty, char.toString(), QueryBuilder.StringOrder.CASE_SENSITIVE)
                }
            }
            `in`(SearchAliasSchema.idHashProperty, idHashes, QueryBuilder.StringOrder.CASE_SENSITIVE)
            // A missing base score always passes.
            isNull(SearchAliasSchema.baseScoreProperty)
            or()
            // The threshold depends on prefix length: a prefix longer than 2 characters accepts a
            // base score of 0, while "ab" requires at least 1.
            greaterOrEqual(SearchAliasSchema.baseScoreProperty, if (prefix.length > 2) 0L else 1L)
        }
        val aliases = aliasQuery.use { it.find() }

        // Phase 3: Fuzzy match pass - score each alias against each query term
        var results = ArrayList<JoinedResult>()

        // Each term is scored independently against all aliases, so an alias that matches two
        // terms yields two JoinedResults; the dedup step below removes the extra one.
        terms.forEach { term ->
            val indices = IntArray(term.length)
            // When fuzzy is on, lastIndices holds one slot seeded with -1. Otherwise it is empty,
            // and scoreMatch then receives -1 through the lastOrNull fallback.
            val lastIndices = if (fuzzy) intArrayOf(-1) else intArrayOf()

            val matches = aliases.mapNotNull { alias ->
                try {
                    // A matchMode of exactly 2000 selects findFuzzyMatch; any other value uses
                    // findWindowMatch.
                    val matched = if (matchMode == 2000L) {
                        FuzzyUtils.findFuzzyMatch(term, alias.matchDisplay, alias.matchNormalized, indices,
                            lastIndices)
                    } else {
                        FuzzyUtils.findWindowMatch(term, alias.matchDisplay, alias.matchNormalized, indices,
                            lastIndices)
                    }
                    if (matched) {
                        // A copy is required because the shared indices buffer is overwritten when
                        // the next alias is matched.
                        val copyIndices = indices.copyOf(term.length)
                        JoinedResult(
                            alias = alias,
                            matches = copyIndices,
                            matchScore = FuzzyUtils.scoreMatch(alias.matchDisplay, indices, lastIndices.lastOrNull() ?: -1),
                            isSubstringMatch = FuzzyUtils.isContiguous(copyIndices)
                        )
                    } else null
                } catch (e: Throwable) {
                    // A throwing matcher drops only that alias; the failure is logged when the
                    // level ordinal is at least 2.
                    val config = SearchConfigHolder.config
                    if (config.level.ordinal >= 2) {
                        config.writer.warn("SSML-FrontEnd",
                            "ERROR: matchTerm[$matchMode] failed on alias=$alias: ${e.message}")
                    }
                    null
                }
            }
            results.addAll(matches)
        }

        // Sort by score
        val comparator = ShortcutComparator(descending)
        // This first sort can use only the match data, because no usage has been loaded yet.
        results.sortWith(comparator)

        // Deduplicate by id_hash (same alias may match multiple terms)
        val seen = HashSet<String>()
        val deduped = ArrayList<JoinedResult>()
        // Because the list is already sorted, the entry kept for each idHash is the earliest one
        // in comparator order.
        results.forEach { result ->
            if (seen.add(result.alias!!.idHash)) {
                deduped.add(result)
            }
        }

        // A maxLevel of 1 ends enrichment here, leaving the results ranked by match alone.
        if (comparator.maxLevel == 1) {
            results = deduped
        } else {
            // Level 2+: Usage scoring
            results.clear()
            results.addAll(deduped)

            comparator.raiseMaxLevel(0)
            // These hashes are reused below for the entity lookup.
            val idHashesForUsage = Array(results.size) { results[it].alias!!.idHash }
            store.database().usageBox.query {
                `in`(ShortcutUsageSchema.idHashProperty, idHashesForUsage, QueryBuilder.StringOrder.CASE_SENSITIVE)
            }.use { q ->
                val usages = q.find()
                results.forEach { jr ->
                    jr.usage = usages.find { usg -> usg.idHash == jr.alias!!.idHash }
                    jr.usage?.let {
                        jr.searchTimesScore = FuzzyUtils.frecencyScore(it.searchOpenTimes, queryTime)
                        jr.usageTimesScore = FuzzyUtils.frecencyScore(it.usageStatsTimes, queryTime)
                    }
                }
            }
            results.sortWith(comparator)

            // Level 3+: Parent entity resolution
            if (comparator.maxLevel > 3) {
                comparator.raiseMaxLevel(0)
                store.database().shortcutBox.query {
                    `in`(ShortcutEntitySchema.idHashProperty, idHashesForUsage, QueryBuilder.StringOrder.CASE_SENSITIVE)
                }.use { q ->
                    val shortcuts = q.find()
                    results.forEach { jr ->
                        jr.entity = shortcuts.find { se -> se.idHash == jr.alias!!.idHash }
                    }
                }

                val parentIdHashes = store.database().shortcutBox.query {
                    // A parent is an active shortcut of type "app_component" that shares the
                    // result's groupId.
                    equal(ShortcutEntitySchema.typeProperty, "app_component", QueryBuilder.StringOrder.CASE_SENSITIVE)
                    less(ShortcutEntitySchema.deactivatedOnProperty, 0)
                    // Distinct group ids come only from results whose entity was found; results
                    // without an entity add nothing.
                    `in`(ShortcutEntitySchema.groupIdProperty, results.mapNotNull { it.entity?.groupId }.distinct().toTypedArray(), QueryBuilder.StringOrder.CASE_SENSITIVE)
                }.use { q ->
                    val shortcuts = q.find()
                    results.forEach { jr ->
                        jr.parentEntity = shortcuts.find { se -> se.groupId == jr.entity?.groupId }
                    }
                    // The array can repeat a hash when several results share the same parent.
                    results.mapNotNull { r -> r.parentEntity?.idHash }.toTypedArray()
                }

                // Level 4+: Parent usage scoring
                store.database().usageBox.query {
                    `in`(ShortcutUsageSchema.idHashProperty, parentIdHashes, QueryBuilder.StringOrder.CASE_SENSITIVE)
                }.use { uq ->
                    val usages = uq.find()
                    results.forEach { jr ->
                        jr.parentUsage = usages.find { usg -> usg.idHash == jr.parentEntity?.idHash }
                        jr.parentUsage?.let {
                            jr.parentSearchTimesScore = FuzzyUtils.frecencyScore(it.searchOpenTimes, queryTime)
                            jr.parentUsageTimesScore = FuzzyUtils.frecencyScore(it.usageStatsTimes, queryTime)
                        }
                    }
                }
                results.sortWith(comparator)

                if (comparator.maxLevel > 4) {
                    comparator.raiseMaxLevel(0)
                }
            }
        }

        // Phase 4: Build final Shortcut results from JoinedResults
        val out = ArrayList<Shortcut>()
        // Any output beyond chunkSize is cut off by the return further down.
        results.chunked(chunkSize).forEach { chunk ->
            // Resolve entities for chunk (needed to build the results)
            store.database().shortcutBox.query {
                // Only results whose entity was not resolved in the level stages are looked up
                // here.
                `in`(ShortcutEntitySchema.idHashProperty, chunk.mapNotNull { jr ->
                    if (jr.entity == null) jr.alias!!.idHash else null
                }.toTypedArray(), QueryBuilder.StringOrder.CASE_SENSITIVE)
            }.use { q ->
                q.find().forEach { entity ->
                    chunk.find { jr -> jr.alias!!.idHash == entity.idHash }?.entity = entity
                }
            }

            // Resolve usage for chunk
            store.database().usageBox.query {
                // Same as the entity lookup; results from the maxLevel 1 path have no usage yet.
                // Usage attached here does not set the frecency scores.
                `in`(ShortcutUsageSchema.idHashProperty, chunk.mapNotNull { jr ->
                    if (jr.usage == null) jr.alias!!.idHash else null
                }.toTypedArray(), QueryBuilder.StringOrder.CASE_SENSITIVE)
            }.use { q ->
                q.find().forEach { usg ->
                    chunk.find { jr -> jr.alias!!.idHash == usg.idHash }?.usage = usg
                }
            }

            chunk.forEach { jr ->
                val actions = if (extraFilters.isNotEmpty() && jr.entity!!.type == ShortcutTypes.contactType) {
                    store.contactActionShortcuts(jr.entity!!, extraFilters, mode)
                } else null
                val entity = jr.entity!!
                val alias = jr.alias!!
                val matches = jr.matches
                // Wrap matched characters in <b> tags, merging adjacent ones
                val label = if (alias.isRemoteAlternate()) {
                    val text = alias.getEffectiveDisplay()
                    buildString {
                        var start = 0
                        // Assumes ascending indices; negative ones are skipped. Example: "hello"
                        // with [0,1] builds "<b>h</b><b>e</b>llo", which the replace merges into
                        // "<b>he</b>llo".
                        for (index in matches) {
                            if (index >= 0) {
                                append(text, start, index)
                                append("<b>")
                                start = index + 1
                                append(text, index, start)
                                append("</b>")
                            }
                        }
                        append(text, start, text.length)
                    }.replace("</b><b>", "")
                } else {
                    alias.getEffectiveDisplay()
                }
                out.add(Shortcut(
                    entity.id, entity.groupId, entity.type, entity.packageName, alias.getEffectiveDisplay(), label,
                    jr.matchScore, matches, FuzzyUtils.isContiguous(matches),
                    jr.searchTimesScore, jr.usageTimesScore,
                    ContactActionsRepository.toShortcutInfo(jr, mode), actions ?: emptyArray()
                ))
                // Returns as soon as chunkSize Shortcuts exist, possibly partway through a chunk.
                if (out.size >= chunkSize) return out
            }
        }
        return out
    }
}
