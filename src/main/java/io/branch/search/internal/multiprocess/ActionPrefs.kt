package io.branch.search.internal.multiprocess

/**
 * Identifies one query on a provider path: the path [key], a running [id] and the query's
 * [timestamp], which decides whether it supersedes the pending query on the same path.
 */
internal data class ActionPrefs(
    val key: String,
    val id: Long,
    val timestamp: Long
)
