/*
 * Holds one search hit: a SearchAlias, its ShortcutEntity and ShortcutUsage, an optional parent
 * entity and usage, the matched positions and several scores. Equality and hashing are
 * value-based. Every field is optional. References default to null, scores to -1.0, matches to an
 * empty array and isSubstringMatch to false. The alias, entity, usage, parent and search/usage
 * score fields are var, so a result can be filled in after construction. Matches, matchScore and
 * isSubstringMatch are fixed once built. Both equals and hashCode walk the fields in declaration
 * order.
 */
package app.search5

import com.xiaomi.onetrack.MiscHelpers
import io.branch.search.sesame_lite.internal.SearchAlias
import io.branch.search.sesame_lite.internal.ShortcutEntity
import io.branch.search.sesame_lite.internal.ShortcutUsage
import java.util.Arrays

internal class JoinedResult(

    var alias: SearchAlias? = null,
    var entity: ShortcutEntity? = null,
    var usage: ShortcutUsage? = null,

    var parentEntity: ShortcutEntity? = null,
    var parentUsage: ShortcutUsage? = null,

    var parentSearchTimesScore: Double = -1.0,
    var parentUsageTimesScore: Double = -1.0,

    val matches: IntArray = IntArray(0),
    val matchScore: Double = -1.0,

    var searchTimesScore: Double = -1.0,
    var usageTimesScore: Double = -1.0,

    val isSubstringMatch: Boolean = false)
{
    /**
     * Lists every field in declaration order, plus a contactActions entry, in data-class style;
     * matches is rendered by Arrays.toString, for example [2, 5].
     */
    override fun toString(): String
    {
        val alias = this.alias
        val entity = this.entity
        val usage = this.usage
        val parentEntity = this.parentEntity
        val parentUsage = this.parentUsage
        val parentSearchTimesScore = this.parentSearchTimesScore
        val parentUsageTimesScore = this.parentUsageTimesScore
        val contactActions: Any? = null
        val matches = Arrays.toString(this.matches)
        val matchScore = this.matchScore
        val searchTimesScore = this.searchTimesScore
        val usageTimesScore = this.usageTimesScore
        val isSubstringMatch = this.isSubstringMatch

        val builder = StringBuilder()
            .append("JoinedResult(alias=")
            .append(alias)
            .append(", entity=")
            .append(entity)
            .append(", usage=")
            .append(usage)
            .append(", parentEntity=")
            .append(parentEntity)
            .append(", parentUsage=")
            .append(parentUsage)
            .append(", parentSearchTimesScore=")
            .append(parentSearchTimesScore)
            .append(", parentUsageTimesScore=")
            .append(parentUsageTimesScore)
            .append(", contactActions=")
            .append(contactActions)
            .append(", matches=")
            .append(matches)
            .append(", matchScore=")
            .append(matchScore)
            .append(", searchTimesScore=")
            .append(searchTimesScore)
            .append(", usageTimesScore=")
            .append(usageTimesScore)
            .append(", isSubstringMatch=")
            .append(isSubstringMatch)
            .append(')')
        return builder.toString()
    }

    /**
     * Returns true at once for the same instance and false for anything that is not a
     * JoinedResult. Otherwise it compares fields in declaration order and returns false at the
     * first difference.
     */
    override fun equals(other: Any?): Boolean
    {
        if (this !== other)
        {
            if (other is JoinedResult)
            {
                // Reference fields use Kotlin !=, which calls each type's equals and treats two
                // nulls as equal.
                if (alias != other.alias)
                {
                    return false
                }
                if (entity != other.entity)
                {
                    return false
                }
                if (usage != other.usage)
                {
                    return false
                }
                if (parentEntity != other.parentEntity)
                {
                    return false
                }
                if (parentUsage != other.parentUsage)
                {
                    return false
                }
                val currentParentStsValue = parentSearchTimesScore
                val otherParentStsValue = other.parentSearchTimesScore

                // Double.compare makes two NaN scores equal but tells 0.0 from -0.0, unlike ==,
                // which does the opposite in both cases.
                var compareResult = java.lang.Double.compare(currentParentStsValue, otherParentStsValue)
                if (compareResult != 0)
                {
                    return false
                }

                val currentPUTSValue = parentUsageTimesScore
                val otherPUTSValue = other.parentUsageTimesScore
                compareResult = java.lang.Double.compare(currentPUTSValue, otherPUTSValue)
                if (compareResult != 0)
                {
                    return false
                }

                if ((null) != ((null)))
                {
                    return false
                }

                if (matches != other.matches)
                {
                    return false
                }
                val currentMatchScore = matchScore
                val otherMatchScore = other.matchScore
                compareResult = java.lang.Double.compare(currentMatchScore, otherMatchScore)
                if (compareResult != 0)
                {
                    return false
                }

                val currentSTSValue = searchTimesScore
                val otherSTSValue = other.searchTimesScore
                compareResult = java.lang.Double.compare(currentSTSValue, otherSTSValue)
                if (compareResult != 0)
                {
                    return false
                }

                val currentUTSValue = usageTimesScore
                val otherUTSValue = other.usageTimesScore
                compareResult = java.lang.Double.compare(currentUTSValue, otherUTSValue)
                if (compareResult != 0)
                {
                    return false
                }

                val currentSubstringFlag = isSubstringMatch
                val otherSubstringFlag = other.isSubstringMatch
                if (currentSubstringFlag != otherSubstringFlag)
                {
                    return false
                }

                return true
            } else
            {
                return false
            }
        } else
        {
            return true
        }
    }

    /**
     * Builds the hash as a multiply-by-31 chain. Each step adds one field's hash, with null
     * counting as 0, and multiplies the total by 31.
     */
    override fun hashCode(): Int
    {
        // Example: with all five references null, base1 through base5 are each 0.
        val base1 = (alias?.hashCode() ?: 0) * 31
        val base2 = (base1 + (entity?.hashCode() ?: 0)) * 31
        val base3 = (base2 + (usage?.hashCode() ?: 0)) * 31
        val base4 = (base3 + (parentEntity?.hashCode() ?: 0)) * 31
        val base5 = (base4 + (parentUsage?.hashCode() ?: 0)) * 31

        val factor32 = 31
        // Each double is folded into the running hash through MiscHelpers.c with a factor. The second call
        // passes 961 instead of 31.
        var combined = MiscHelpers.foldHash(parentSearchTimesScore, base5, factor32)
        combined = MiscHelpers.foldHash(parentUsageTimesScore, combined, 961)

        val factor31 = 31
        // The array hash depends only on the contents of matches; an empty array gives 1. The
        // running value is then added, and the sum is multiplied by 31.
        var updatedCombined = Arrays.hashCode(matches)
        updatedCombined += combined
        updatedCombined *= factor31

        combined = MiscHelpers.foldHash(matchScore, updatedCombined, factor31)
        combined = MiscHelpers.foldHash(searchTimesScore, combined, factor31)
        combined = MiscHelpers.foldHash(usageTimesScore, combined, factor31)

        // The flag is added last with no further multiply, so two results that differ only in
        // isSubstringMatch hash exactly one apart.
        val boolBits = if (isSubstringMatch) 1 else 0

        return combined + boolBits
    }
}
