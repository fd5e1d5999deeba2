package io.branch.search.internal.rawsqlite

import io.branch.search.internal.rawsqlite.database.SqlDatabase
import io.branch.search.internal.workflow.CancellationToken

/**
 * Wraps a statement and params that should be executed.
 * @param query the query to be executed
 * @param params parameters to bind to the query, if applicable, can be null or empty list.
 */
internal data class SetupTeardownStatement(
    val query: String,
    val params: List<Array<String>>?
) {

    /**
     * Executes the statement once without params, or once per parameter set.
     * Nothing is executed when [params] is null.
     */
    fun execute(
        database: SqlDatabase,
        cancellationToken: CancellationToken
    ) {
        // A null list skips the statement entirely, while an empty list still runs the query once
        // without bindings.
        val paramList = params ?: return
        // Cancellation is checked before each parameter set, but the single parameterless run is
        // not checked.
        if (paramList.isEmpty()) database.execSQL(query)
        else paramList.forEach { paramSet ->
            cancellationToken.ensureActive()
            database.execute(query, paramSet)
        }
    }
}
