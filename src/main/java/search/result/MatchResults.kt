package search.result

/**
 * The workflow value of an ssml match call: null when the label does not match, else the label
 * with the buffers the matcher filled (the typo index when partial, the matched indices that
 * ssmlScoreMatch takes).
 */
internal fun SearchEnvironment.toMatchResult(matched: Boolean, label: String, typoIdx: IntArray, matchIdx: IntArray): Map<String, Any?>? =
    if (matched) mapOf("label" to label, "typoIdx" to typoIdx.firstOrNull(), "matchIdx" to matchIdx) else null
