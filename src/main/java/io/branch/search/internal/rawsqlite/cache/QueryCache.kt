/*
 * Loads the query text and binds for each search scope from a database's internal_queries table,
 * plus optional rows from internal_setup_teardown, and keeps the resulting CachedQuery objects in
 * a concurrent map. get loads a scope on first use, while initializeQueries, loadAndCache and
 * refresh load eagerly. persistCache groups the cached entries by database name and passes each
 * database all their statements through precompute. The constructor lambdas map a scope to a
 * database name, a name to its full name, and a name to a connection.
 */
package io.branch.search.internal.rawsqlite.cache

import androidx.core.util.component1
import androidx.core.util.component2
import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.api.BranchLogger
import io.branch.search.internal.rawsqlite.CursorMapper
import io.branch.search.internal.rawsqlite.RawSQLiteDatabase
import io.branch.search.internal.rawsqlite.RawSQLiteManager
import io.branch.search.internal.rawsqlite.accum.SetupTeardownRowMapper
import io.branch.search.internal.workflow.CancellationToken
import java.util.concurrent.ConcurrentHashMap

internal class QueryCache(
    val cacheQueries: Set<RawSQLiteManager.SearchScope>,
    val queryToDbName: (RawSQLiteManager.SearchScope) -> String?,
    val dbNameToFullName: (String) -> String?,
    val setupTeardownTypeToDB: (RawSQLiteManager.SearchScope) -> String?,
    val getDb: (String) -> RawSQLiteDatabase
) {
    /**
     * Keyed by scope; get can add scopes outside cacheQueries, which stay until refresh removes
     * them.
     */
    val cache = ConcurrentHashMap<RawSQLiteManager.SearchScope, CachedQuery>()

    private fun loadQuery(
        queryType: RawSQLiteManager.SearchScope,
        cached: Boolean,
        cancellationSignal: CancellationToken
    ): CachedQuery {
        // Throws IllegalStateException when no database name is mapped for the scope.
        val dbName = checkNotNull(queryToDbName(queryType)) {
            "Can't find query($queryType) in shared prefs, db may have been deleted"
        }
        val db = getDb(dbName)
        // The mapper's result is destructured into query and binds; a null query throws below with
        // the database name in the message.
        val (queryFromMeta, bindsFromMeta) = db.query(
            "SELECT query, binds FROM internal_queries WHERE id = ?",
            arrayOf(
                queryType.toString()
            ),
            CursorMapper.PAIR_FIRST_MAPPER,
            cancellationSignal
        )
        val query = queryFromMeta ?: error("DB $dbName doesn't have the query")

        // Setup and teardown statements are only loaded when a database is mapped for this query type.
        fun load(): SetupTeardownData? {
            val setupTeardownDB = setupTeardownTypeToDB(queryType) ?: return null
            val conn = getDb(setupTeardownDB)
            val (setup, teardown) =
                conn.query(
                    "SELECT * FROM internal_setup_teardown WHERE id = ?",
                    arrayOf(queryType.toString()),
                    SetupTeardownRowMapper(),
                    cancellationSignal
                )

            return SetupTeardownData(setup, teardown)
        }
        return CachedQuery(db, query, bindsFromMeta, load())
    }

    /**
     * With concurrent calls for the same scope, Kotlin's getOrPut on a ConcurrentMap may run the
     * loader more than once, and only one result is kept.
     */
    operator fun get(
        queryType: RawSQLiteManager.SearchScope,
        cancellationSignal: CancellationToken
    ): CachedQuery =
        cache.getOrPut(
            queryType
        ) {
            loadQuery(
                queryType,
                cacheQueries.contains(queryType),
                cancellationSignal
            )
        }

    /**
     * Always reloads from the database and replaces any cached entry, without calling precompute.
     */
    fun loadAndCache(
        queryType: RawSQLiteManager.SearchScope,
        cancellationSignal: CancellationToken
    ): CachedQuery =
        loadQuery(
            queryType,
            cacheQueries.contains(queryType),
            cancellationSignal
        ).also {
            cache[queryType] = it
        }

    fun evict(queryType: RawSQLiteManager.SearchScope) {
        // Passes an empty statement list to the cached entry's database before removing the entry;
        // an uncached scope leaves the database untouched.
        cache[queryType]?.database?.precompute(emptyList())
        cache.remove(queryType)
    }

    fun evictAll() {
        cacheQueries.forEach { evict(it) }
    }

    fun initializeQueries(dbNames: List<String>): List<String> {
        // Groups scopes by full database name; scopes with no mapped name fall under a null key,
        // which never matches an entry of dbNames.
        val dbToQueryType = cacheQueries.groupBy {
            queryToDbName(it)?.let { dbNameToFullName(it) }
        }
        // Databases that no cached scope maps to are returned as if they had loaded.
        val dbsWithNoQueries = dbNames.filter { !dbToQueryType.containsKey(it) }
        val successfulDbs = dbNames
            .mapNotNull { dbname ->
                (dbToQueryType[dbname])?.let { dbname to it }
            }
            .mapNotNull { (dbName, queryTypes) ->
                try {
                    // One failing scope drops its whole database from the result, but scopes
                    // loaded before it stay cached. For example, with dbNames [a, b] and scopes
                    // mapping only to a, a successful load returns [b, a].
                    queryTypes.forEach { loadAndCache(it, CancellationToken()) }
                    dbName
                } catch (exception: Exception) {
                    BranchLogger.e(
                        LogCategory.Init,
                        "Unable to initialize statements for $dbName - $queryTypes",
                        exception
                    )
                    null
                }
            }
        val result = dbsWithNoQueries + successfulDbs

        persistCache()
        return result
    }

    fun persistCache() {
        // Groups by the database name from queryToDbName rather than the full name, and skips
        // entries whose scope no longer maps to a database.
        cache.entries.groupBy { queryToDbName(it.key) }.forEach { (dbName, queries) ->
            if (dbName != null) {
                getDb(dbName).precompute(queries.flatMap { it.value.getAllStatements() })
            }
        }
    }

    fun refresh() {
        // Reloads every scope that still maps to a database, even if it is already cached.
        cacheQueries.filter { queryToDbName(it) != null }.forEach {
            loadAndCache(it, CancellationToken())
        }

        // Drops entries that get added for scopes outside cacheQueries, before the statements are
        // persisted again.
        cache
            .filter { !cacheQueries.contains(it.key) }
            .forEach {
                cache.remove(it.key)
            }

        persistCache()
    }
}
