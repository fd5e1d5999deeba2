package sorting

import io.branch.search.sesame_lite.internal.CachedAlias

/** Orderings of the cached aliases that the SSML importer turns into search aliases. */
internal object Modifiers {
    /** Highest source priority first, so a stronger alias is placed before a weaker one for the same match. */
    val ADJUST: Comparator<CachedAlias> = compareByDescending { it.sourcePriority }
}
