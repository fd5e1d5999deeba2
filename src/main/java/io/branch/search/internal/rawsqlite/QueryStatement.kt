package io.branch.search.internal.rawsqlite

/**
 * Holds query string to be executable via raw queries.
 */
internal data class QueryStatement(
    val query: String,
    val params: Array<String>?
)
