/*
 * Pairs a shortcut action with its optional usage record and search-times score.
 */
package app.search5

import app.search3.ShortcutAction
import io.branch.search.sesame_lite.internal.ShortcutUsage

internal data class SearchMoreJoinedResult(
    val action: ShortcutAction,
    val usage: ShortcutUsage?,
    val searchTimesScore: Double
)
