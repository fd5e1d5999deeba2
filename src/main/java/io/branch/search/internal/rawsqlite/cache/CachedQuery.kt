/*
 * Holds one loaded query with its binding parameter string, its database and optional setup and
 * teardown rows, and runs it. execute resolves bindings through the given BindingResolver, then
 * either runs the plain query or runs setup, query and teardown together. getAllStatements lists
 * every SQL string so QueryCache can hand them to precompute.
 */
package io.branch.search.internal.rawsqlite.cache

import io.branch.search.internal.rawsqlite.BindingResolver
import io.branch.search.internal.rawsqlite.CursorMapper
import io.branch.search.internal.rawsqlite.QueryStatement
import io.branch.search.internal.rawsqlite.RawSQLiteDatabase
import io.branch.search.internal.rawsqlite.queryWithSetupTeardown
import io.branch.search.internal.rawsqlite.accum.bindRows
import io.branch.search.internal.workflow.CancellationToken

internal class CachedQuery(
    val database: RawSQLiteDatabase,
    val query: String,
    val bindingParams: String,
    private val setupTeardown: SetupTeardownData?
) {
    fun getAllStatements(): List<String> {
        val (setup, teardown) = getSetupAndTeardown()
        // The order is teardown statements, then the query, then setup statements; with no setup
        // or teardown data the list holds only the query.
        return teardown + listOf(query) + setup
    }

    @Suppress("UNCHECKED_CAST")
    fun <T, R> execute(
        binding: BindingResolver,
        accum: CursorMapper<T, R>,
        cancellationSignal: CancellationToken,
        checkIntegrity: Boolean
    ): R =
        if (setupTeardown == null) {
            // With no setup or teardown data, checkIntegrity is not used.
            database.query(
                query,
                binding.resolveBindings(bindingParams),
                accum,
                cancellationSignal
            )
        } else {
            // Setup and teardown rows are bound with the same resolver as the main query, and
            // checkIntegrity is passed on.
            database.queryWithSetupTeardown(
                setupTeardown.setup.bindRows(binding),
                QueryStatement(
                    query,
                    binding.resolveBindings(bindingParams)
                ),
                setupTeardown.teardown.bindRows(binding),
                accum,
                cancellationSignal,
                checkIntegrity
            )
        }

    /**
     * Either list is empty when no setup or teardown data was loaded.
     */
    fun getSetupAndTeardown(): Pair<List<String>, List<String>> {
        val setupStatements = setupTeardown?.setup?.let { CacheUtils.mapToNames(it) } ?: emptyList()
        val teardownStatements = setupTeardown?.teardown?.let {
            CacheUtils.mapToNames(
                it
            )
        } ?: emptyList()
        return Pair(setupStatements, teardownStatements)
    }
}
