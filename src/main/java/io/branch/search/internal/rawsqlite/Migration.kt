/*
 * Pairs a schema version number with the SQL statements that belong to it.
 */
package io.branch.search.internal.rawsqlite

internal data class Migration(
    val version: Int,
    val statements: List<String>
)
