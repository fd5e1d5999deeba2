/*
 * Orders joined search results for display, most relevant first, through a chain of tie-breaks
 * where each step runs only when all earlier ones are equal. The chain puts substring matches
 * first, then higher match score, higher alias source, usage, parent usage, entity rank, base
 * score, first match position, and finally display text. The idFirst flag moves the match-position
 * step ahead of the usage steps. As a side effect, each compare raises maxLevel to the deepest
 * tie-break it reached, so after a sort the caller can read how far ties had to be broken. The
 * same instance carries that state across all compare calls.
 */
package app.search5

import app.search3.ShortcutTypes
import io.branch.search.sesame_lite.internal.ShortcutEntity
import io.branch.search.sesame_lite.internal.ShortcutUsage
import java.util.Comparator

internal class ShortcutComparator(val idFirst: Boolean) : Comparator<JoinedResult> {

    /**
     * Only grows: it starts at 0 and nothing here lowers it, so a reused instance keeps the
     * highest level from earlier sorts.
     */
    var maxLevel = 0

    /**
     * Keeps the larger value; with maxLevel 3, raiseMaxLevel(2) leaves 3 and raiseMaxLevel(5) sets
     * 5.
     */
    fun raiseMaxLevel(atLeastLevel: Int) {
        maxLevel = if (atLeastLevel <= maxLevel) maxLevel else atLeastLevel
    }

    override fun compare(lhs: JoinedResult, rhs: JoinedResult): Int {
        raiseMaxLevel(1)
        if (lhs.isSubstringMatch != rhs.isSubstringMatch) {
            // Boolean.compareTo ranks true above false, so negating it puts the substring match
            // first.
            return -lhs.isSubstringMatch.compareTo(rhs.isSubstringMatch)
        }
        val leftScore = lhs.matchScore
        val rightScore = rhs.matchScore
        if (leftScore != rightScore) {
            return -leftScore.compareTo(rightScore)
        }

        // Both results must carry an alias once scores tie; a null alias throws here.
        val leftAlias = lhs.alias!!
        val rightAlias = rhs.alias!!
        // Higher source sorts first; since AliasFactory gives the first variant of a display one
        // more than its source, that variant beats the other variants of the same entry.
        val mismatch = leftAlias.source.compareTo(rightAlias.source)
        if (mismatch != 0) return -mismatch

        val leftShortcutId = lhs.matches
        val rightShortcutId = rhs.matches

        if (idFirst) {
            // Order by the value taken from the match positions
            raiseMaxLevel(2)
            // Ascending by first position value; an empty list counts as -1, so it sorts ahead of
            // any entry whose first value is 0 or more.
            val result = (leftShortcutId.firstOrNull() ?: -1).compareTo(rightShortcutId.firstOrNull() ?: -1)
            if (result != 0) return result
        }

        raiseMaxLevel(3)
        val usageOrder = compareUsage(
            lhs.searchTimesScore,
            rhs.searchTimesScore,
            lhs.usageTimesScore,
            rhs.usageTimesScore,
            lhs.usage,
            rhs.usage
        )
        if (usageOrder != 0) {
            return usageOrder
        }

        raiseMaxLevel(4)
        // Parent usage only breaks ties left after the entry's own usage, using the same rules.
        val parentUsageOrder = compareUsage(
            lhs.parentSearchTimesScore,
            rhs.parentSearchTimesScore,
            lhs.parentUsageTimesScore,
            rhs.parentUsageTimesScore,
            lhs.parentUsage,
            rhs.parentUsage
        )
        if (parentUsageOrder != 0) {
            return parentUsageOrder
        }

        raiseMaxLevel(5)
        val leftEntity = lhs.entity
        val rightEntity = rhs.entity
        // When either entity is missing, rank, base score and the late position check are skipped,
        // and display text decides.
        if (leftEntity == null || rightEntity == null) {
            // check alias
            return leftAlias.getEffectiveDisplay().compareTo(rightAlias.getEffectiveDisplay())
        }

        // de-prioritize any shortcut that is primary but not main
        val leftRank = leftEntity.rankOf()
        val rightRank = rightEntity.rankOf()
        // Lower rank sorts first; see rankOf.
        if (rightRank != leftRank) {
            return leftRank.compareTo(rightRank)
        }

        // higher base score first
        val leftBaseScore = leftAlias.baseScore ?: 0
        val rightBaseScore = rightAlias.baseScore ?: 0
        if (leftBaseScore != rightBaseScore) {
            // A null baseScore counts as 0, so an alias with base score 5 sorts ahead of one with
            // none.
            return -leftBaseScore.compareTo(rightBaseScore)
        }


        if (!idFirst) {
            // Order by the value taken from the match positions
            raiseMaxLevel(6)
            val result = (leftShortcutId.firstOrNull() ?: -1).compareTo(rightShortcutId.firstOrNull() ?: -1)
            if (result != 0) return result
        }

        // Finally, alphabetical order
        raiseMaxLevel(7)
        return leftAlias.getEffectiveDisplay().compareTo(rightAlias.getEffectiveDisplay())
    }

    fun ShortcutEntity.rankOf(): Int {
        return when {
            // Branches are tried in order: an app component whose typeData3 parses as true
            // (parseBoolean ignores case and treats null as false) ranks 1, a shortcut-info link
            // 2, other app components 3, contact types 4, the first link type 5, and everything
            // else 6.
            type == ShortcutTypes.appComponent && java.lang.Boolean.parseBoolean(typeData3) -> 1
            type == ShortcutTypes.shortcutInfoLink -> 2
            type == ShortcutTypes.appComponent && !java.lang.Boolean.parseBoolean(typeData3) -> 3
            type in ShortcutTypes.contactTypes -> 4
            type == ShortcutTypes.linkTypes[0] -> 5
            else -> 6
        }
    }

    companion object {
        /**
         * Sort by usage: first the search score, then the usage score, then the usage records.
         * Higher values sort first; an entry with usage comes before one without.
         */
        fun compareUsage(
            leftSearchTimesScore: Double,
            rightSearchTimesScore: Double,
            leftUsageTimesScore: Double,
            rightUsageTimesScore: Double,
            leftUsage: ShortcutUsage?,
            rightUsage: ShortcutUsage?
        ): Int {
            // Score pairs and usage maxima are compared ascending and then negated below, so
            // higher values come first; for example, search scores 2.0 against 1.0 give 1, then
            // -1, and the left entry leads.
            val usageOrder = when {
                leftSearchTimesScore != rightSearchTimesScore ->
                    leftSearchTimesScore.compareTo(rightSearchTimesScore)
                leftUsageTimesScore != rightUsageTimesScore ->
                    leftUsageTimesScore.compareTo(rightUsageTimesScore)
                // These branches return at once and skip the negation: an entry with a usage
                // record sorts ahead of one without, and two entries without records tie.
                leftUsage != null && rightUsage == null -> return -1
                leftUsage == null && rightUsage != null -> return 1
                leftUsage == null || rightUsage == null -> return 0
                else -> {
                    // Search time and usage stats are essentially the same
                    if (leftUsage.maxSearchTime != rightUsage.maxSearchTime) {
                        leftUsage.maxSearchTime.compareTo(rightUsage.maxSearchTime)
                    } else if (leftUsage.maxUsageTime != rightUsage.maxUsageTime) {
                        leftUsage.maxUsageTime.compareTo(rightUsage.maxUsageTime)
                    } else {
                        0
                    }
                }
            }

            // Zero stays zero, and any other result flips sign to give descending order.
            return if (usageOrder == 0) 0 else -usageOrder
        }
    }
}
