package app.search5

import app.search3.FuzzyUtils
import io.branch.search.sesame_lite.internal.SearchAlias

/**
 * Create aliases for a shortcut entry
 *
 * @param idHash               the id hash of the shortcut entry.
 * @param source               the source of the alias.
 * @param matchDisplay         will be transformed into text to match.
 * @param displayOverride      the override for the display, if it should be different from the match.
 *                             if null, the match display will be as shown.
 * @param baseScore            the base score for this alias.
 * @return one alias per variant of the match display
 */
internal object AliasFactory {
    /**
     * Input is trimmed before expansion. Every variant shares idHash, override and base score;
     * only the first gets source + 1, e.g. source 10 gives 11 for it and 10 for the rest.
     */
    fun createAliases(
        idHash: String,
        source: Long,
        matchDisplay: String,
        displayOverride: String? = null,
        baseScore: Int? = null
    ): Array<SearchAlias> =
        FuzzyUtils.expandVariants(matchDisplay.trim().toString())
            .mapIndexed { pos, alias -> // the first alias gets a source one higher than the rest
                SearchAlias(
                    idHash = idHash,
                    source = if (pos == 0) source + 1 else source,
                    matchDisplay = alias,
                    matchNormalized = FuzzyUtils.normalizeForSearch(alias),
                    displayOverride = displayOverride,
                    baseScore = baseScore,
                )
            }.toTypedArray()
}
