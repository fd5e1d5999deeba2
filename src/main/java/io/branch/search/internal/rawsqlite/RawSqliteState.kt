/*
 * Keeps a registry of open raw SQLite databases keyed by prefixed filename, plus two maps from
 * each search scope to the label of the db serving its main query and its setup/teardown queries.
 * The constructor reopens dbs whose files still exist and reloads both maps from shared
 * preferences, and every change is written back through saveState. Scope queries go through a
 * QueryCache that reads the maps and getDb live, so bundle updates and deletions take effect on
 * the next lookup. wasCompromised combines integrity checks with query preparation to delete
 * unusable dbs and report missing ones.
 */
package io.branch.search.internal.rawsqlite

import android.content.Context
import android.content.SharedPreferences
import app.workflow.WorkflowsRegistry
import io.branch.search.internal.analytics.AnalyticsLog
import io.branch.search.internal.health.HealthMonitor
import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.api.BranchLogger
import io.branch.search.internal.logger.api.Stopwatch
import io.branch.search.internal.multiprocess.FeatureFlags
import io.branch.search.internal.rawsqlite.RawSQLiteManager.SearchScope
import io.branch.search.internal.rawsqlite.RawSQLiteManager.WhitelistProvider
import io.branch.search.internal.rawsqlite.RawSQLiteDatabase as RawSQLiteDB
import io.branch.search.internal.sqlite.LocalTable
import io.branch.search.internal.rawsqlite.bundle.BundleAction
import io.branch.search.internal.rawsqlite.cache.CachedQuery
import io.branch.search.internal.rawsqlite.cache.QueryCache
import io.branch.search.internal.rawsqlite.cache.SetupTeardownData
import io.branch.search.internal.util.SharedPrefs
import io.branch.search.internal.util.joinWithBrackets
import io.branch.search.internal.workflow.CancellationToken
import io.requery.android.database.sqlite.SQLiteDatabase
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Holds the open raw SQLite databases, tracks which db serves each query type
 * and persists that mapping in shared preferences.
 */
internal class RawSqliteState(
    provider: WhitelistProvider,
    val context: Context,
    cacheSize: Int,
    val sharedPrefs: SharedPreferences,
    private val storageMonitor: HealthMonitor,
    cacheQueries: Set<SearchScope> = setOf(),
    cache: QueryCache? = null
) {

    /**
     * Guards the compound steps: editing openDBs and persisting, deleting a db with its mappings,
     * and building JSON snapshots. Reentrant, so getDb can be called while it is held.
     */
    private val lock = ReentrantLock()
    /**
     * For querying the dbs we need to know which db to query.
     * Do not query directly. Use [query]
     */
    private val queryDatabases = ConcurrentHashMap<SearchScope, String>()
    /**
     * Keys are BLUE-prefixed filenames, while the scope maps hold unprefixed labels; getDb and
     * delete add the prefix before looking up.
     */
    private val openDBs = ConcurrentHashMap<String, RawSQLiteDB>()

    /** The databases open now (a live view; getOpenDbs() copies them). */
    @get:JvmName("openDbsView")
    val openDbs: Collection<RawSQLiteDB>
        get() = openDBs.values

    /**
     * The db that runs the setup/teardown queries of each query type.
     */
    private val tearDownDatabases = ConcurrentHashMap<SearchScope, String>()

    /**
     * Must stay below queryDatabases and tearDownDatabases: the bound references capture those map
     * instances when this initializer runs, so a map declared later would still be null here.
     * getDb is only called later, through the cache.
     */
    private val cache = cache ?: QueryCache(
        cacheQueries,
        queryDatabases::get,
        { name: String -> DatabaseSlot.BLUE.prefixedName(name) },
        tearDownDatabases::get,
        ::getDb
    )

    /**
     * Reads the persisted state from the raw_db prefs file and lets the primary constructor build
     * the default cache.
     */
    constructor(
        provider: WhitelistProvider,
        context: Context,
        cacheSize: Int,
        cacheQueries: Set<SearchScope>,
        storageMonitor: HealthMonitor
    ) : this(
        provider,
        context,
        cacheSize,
        SharedPrefs.getPrefs(context, SharedPrefs.PrefsFile.raw_db),
        storageMonitor,
        cacheQueries,
        null
    )

    init {
        // The stored set holds slot filenames; parseDatabaseNames turns them back into name and file
        // pairs.
        val dbNames = DatabaseSlot.parseDatabaseNames(
            sharedPrefs.getStringSet("branch_internal_databases_raw", HashSet())
        )
        // A stored name whose file is gone is skipped; the saveState call below then drops it from
        // the stored set.
        dbNames.forEach {
            val f = context.getDatabasePath(it.fileName)
            if (f.exists()) {
                val fileName = DatabaseSlot.BLUE.prefixedName(it.suffix)
                val whitelist = provider.getWhitelist(it.suffix).toMutableSet()
                // The db gets the cache size and whitelist passed in now; trimDbs can change the
                // cache size later.
                openDBs[fileName] = RawSQLiteDB(fileName, it.suffix, cacheSize, context, whitelist)
            }
        }
        // Mappings are loaded even when their db was not reopened; wasCompromised later reports
        // such labels as missing.
        for (scope in SearchScope.values()) {
            sharedPrefs.getString(scope.toString(), null)
                ?.let {
                    queryDatabases[scope] = it
                }
            sharedPrefs.getString(scope.getSetupTeardownName(), null)
                ?.let {
                    tearDownDatabases[scope] = it
                }
        }
        // Rewrites prefs so they match what actually opened.
        saveState()
    }

    /**
     * Executes a query against a certain db.
     */
    @JvmOverloads
    fun <T, R> query(
        queryType: SearchScope,
        binding: BindingResolver,
        accum: CursorMapper<T, R>,
        cancellationSignal: CancellationToken,
        rejectOffScreenRequest: Boolean = false
    ): R {
        // Latency is only logged by the lap at the end, so a query that throws records nothing.
        val d = Stopwatch(LogCategory.Latency, BranchLogger)
        val isRemoteBundle = SdkPreferences.getInstance(context).isRemoteBundle
        // Scope queries are refused until the feature flag is on or a remote bundle has been
        // processed.
        if (!FeatureFlags.isEnabled(context) &&
            !isRemoteBundle
        ) {
            throw IllegalStateException("Db not initialized. Remote bundle not processed!")
        }
        // The cache resolves the scope to its db through queryDatabases and getDb, so an unmapped
        // scope or a closed db fails here.
        val file = cache.get(queryType, cancellationSignal)
        val res = file.execute(
            binding,
            accum,
            cancellationSignal,
            rejectOffScreenRequest
        )
        d.lap("Query ${queryType.name}")
        return res
    }

    /**
     * Runs [query] on [targetDb] with the bindings resolved from [params].
     */
    fun <T, R> query(
        targetDb: String,
        query: String,
        params: String,
        binder: BindingResolver,
        accum: CursorMapper<T, R>,
        cancellationSignal: CancellationToken
    ): R {
        // Throws NoSuchElementException if targetDb is not open; params are resolved to bindings
        // before the query runs.
        val db = getDb(targetDb)
        return db.query(query, binder.resolveBindings(params), accum, cancellationSignal)
    }

    /**
     * Runs [mainQuery] on [targetDb] together with the given setup/teardown data.
     */
    fun <T, R> query(
        targetDb: String,
        mainQuery: String,
        params: String,
        binder: BindingResolver,
        accum: CursorMapper<T, R>,
        cancellationSignal: CancellationToken,
        d: SetupTeardownData,
        rejectOffScreenRequest: Boolean
    ): R {
        // Builds a one-off CachedQuery, so the setup/teardown data runs around the main query just
        // as for cached scope queries, without storing anything in the cache.
        val cq = CachedQuery(getDb(targetDb), mainQuery, params, d)
        return cq.execute(
            binder,
            accum,
            cancellationSignal,
            rejectOffScreenRequest
        )
    }

    /**
     * Replaces any open db registered under the same databaseName and persists the new set at
     * once.
     */
    fun registerDb(db: RawSQLiteDB) {
        lock.withLock {
            openDBs[db.databaseName] = db
            saveState()
        }
    }

    fun applyBundleAction(action: BundleAction, workflowManager: WorkflowsRegistry): RawSQLiteDB {
        // 1. update the database
        val fileName = DatabaseSlot.BLUE.prefixedName(action.getDBName())
        val rawSqlite = openDBs[fileName]
            ?: throw IllegalStateException("Attempting to update unknown DB: ${action.getDBName()}")
        // The bundle write runs inside the db's own transaction; a returned error is rethrown
        // before any mapping changes, so a failed write leaves every scope pointing where it was.
        val e = rawSqlite.runInTransaction(BundleDatabaseWriter(action, workflowManager))
        e?.let {
            throw it
        }

        // 2. update the references
        for ((queryName, _) in action.getQueries())
            // Query names must match SearchScope constants, since valueOf throws for any other
            // name. A scope served by another db until now is moved to this one.
            queryDatabases[SearchScope.valueOf(queryName)] = rawSqlite.label
        for ((queryName, _) in action.getTearDownQueries())
            tearDownDatabases[SearchScope.valueOf(queryName)] = rawSqlite.label
        // 3. save state
        saveState()
        return rawSqlite
    }

    fun saveState() {
        lock.withLock {
            // Runs under the lock so the stored set and mappings come from one consistent moment.
            val e = sharedPrefs.edit()
            // Persists filenames, not db names; getAllDbNames and init map them back via
            // parseDatabaseNames.
            e.putStringSet("branch_internal_databases_raw", openDBs.keys().asSequence().toSet())
            // A scope without a mapping has its key removed, so prefs never keep a db assignment
            // that memory has dropped.
            for (k in SearchScope.values()) {
                queryDatabases[k]
                    ?.let {
                        e.putString(k.toString(), it)
                    }
                    ?: e.remove(k.toString())

                tearDownDatabases[k]
                    ?.let {
                        e.putString(k.getSetupTeardownName(), it)
                    }
                    ?: e.remove(k.getSetupTeardownName())
            }
            // apply updates the in-memory prefs at once and writes to disk in the background.
            e.apply()
        }
    }

    /**
     * Deletes a db by name.
     * This method will also remove any references to the db from [queryDatabases]
     * and [tearDownDatabases]. A db that is not open only has its file deleted.
     *
     * @param dbName name of the db
     * @return true if the db was open and deleted; false otherwise
     */
    @JvmName("deleteDb")
    fun delete(dbName: String): Boolean {
        // The whole deletion holds the lock so no other thread sees the db removed while its
        // mappings still remain.
        lock.withLock {
            val fileName = DatabaseSlot.BLUE.prefixedName(dbName)
            val db = openDBs[fileName]
            // Not open here: the file is removed by name anyway, but false is returned because no
            // state changed.
            if (db == null) {
                context.deleteDatabase(fileName)
                return false
            }
            // If closing fails, the db stays open and mapped and the failure is only logged.
            try {
                db.delete()
            } catch (ise: IllegalStateException) {
                // the db could not be closed, so it is kept
                AnalyticsLog.log("RawSqliteState.delete", "failed to close db prior to deletion.", ise)
                return false
            }
            openDBs.remove(db.databaseName)
            // Every scope mapped to this label is dropped; for example, if scopes X and Y both map
            // to "foo", deleting "foo" removes both entries.
            val e = queryDatabases.filter {
                it.value == db.label
            }
            e.keys.toList().forEach(queryDatabases::remove)
            val td = tearDownDatabases.filter {
                it.value == db.label
            }
            td.keys.toList().forEach(tearDownDatabases::remove)
            saveState()
            return true
        }
    }

    /**
     * Adds the prefix to the label, so callers pass the same names stored in queryDatabases.
     */
    fun getDb(name: String) = lock.withLock {
        // Throws NoSuchElementException when no db with this name is open; getDbsJson relies on that to
        // skip stale mappings.
        openDBs[DatabaseSlot.BLUE.prefixedName(name)] ?: throw NoSuchElementException("$name does not exist")
    }

    /**
     * Only dbs that passed the integrity check are tested here; failing ones are added separately
     * by wasCompromised.
     */
    fun findUnhealthy(integrityData: List<Pair<RawSQLiteDB, Boolean>>): List<RawSQLiteDB> {
        val ret = mutableListOf<RawSQLiteDB>()
        try {
            val healthy = integrityData.filter { it.second }.map { it.first }
            val cachableDbs = filterCachedDbs(healthy)
            // Example: healthy A and C, but only A's queries prepare, so C is returned as
            // unhealthy.
            val unparsableDbs = (healthy - cachableDbs.toSet())
            ret += unparsableDbs
        } catch (t: Throwable) {
            // the cache could not be built: every db that passed the integrity check
            // is reported as unhealthy as well
            clearPrecompute()
            // The cache is evicted first so no partly built statements remain.
            ret += integrityData.filter { it.second }.map { it.first }
            AnalyticsLog.log("RawSqliteState.wasCompromised", "Unable to initialize statements", t)
        }
        return ret
    }

    /**
     * Passes labels to the cache and keeps only the dbs whose labels come back as parsed, keeping
     * the input order.
     */
    fun filterCachedDbs(it: List<RawSQLiteDB>): List<RawSQLiteDB> =
        cache.initializeQueries(it.map { it.label }).let { parsableDbs ->
            it.filter {
                parsableDbs.contains(it.label)
            }
        }

    fun addDatabaseVersions(payload: JSONObject) {
        lock.withLock {
            val dbInfos = JSONArray()
            for (db in openDBs.values) {
                // Goes through the label-based query, which takes the lock again inside getDb; the
                // reentrant lock allows this. The mapper's result is cast to JSONObject.
                val versions = query(
                    db.label,
                    "SELECT * FROM internal_versions",
                    "",
                    BindingResolver.DeviceBindingResolver(),
                    CursorMapper.PAIR_TO_JSON_MAPPER,
                    CancellationToken()
                ) as JSONObject
                dbInfos.put(
                    JSONObject()
                        .put("db", db.label)
                        .put("versions", versions)
                )
            }
            payload.put("database_versions", dbInfos)
        }
    }

    /**
     * Runs the given [func] in a transaction.
     * Returns the exception that occurred, or null.
     */
    fun runInTransaction(
        db: String,
        exclusive: Boolean = false,
        func: (writer: SQLiteDatabase) -> Unit
    ): Exception? {
        // getDb throws NoSuchElementException before any transaction starts if the db is not open.
        val writer = getDb(db).openHelper.writableDatabase
        var error: Exception? = null
        try {
            if (exclusive) writer.beginTransaction() else writer.beginTransactionNonExclusive()
            func(writer)
            // Skipped when func throws, so endTransaction rolls the work back.
            writer.setTransactionSuccessful()
        } catch (e: Exception) {
            error = e
        } finally {
            try {
                // Ends the transaction only if one is still open, so a failure before it began
                // does not cause a second error.
                if (writer.isOpen && writer.inTransaction()) {
                    writer.endTransaction()
                }
            } catch (e2: Exception) {
                // Example: func throws E1 and endTransaction throws E2; E2 is returned with E1
                // attached as suppressed.
                error?.let { e2.addSuppressed(it) }
                error = e2
            }
        }
        return error
    }

    /**
     * Not under the lock: iterating the concurrent map sees dbs registered or removed during the
     * loop or not, without throwing.
     */
    @JvmName("setMaxCacheSize")
    fun trimDbs(cacheSize: Int) {
        for (db in openDBs.values) {
            db.setCacheSize(cacheSize)
        }
    }

    /**
     * Evicts the precomputed queries held by [cache]; failures are only logged.
     */
    @JvmName("clearPrecompute")
    internal fun clearPrecompute() {
        try {
            cache.evictAll()
        } catch (t: Throwable) {
            AnalyticsLog.log("RawSqliteState.clearPrecompute", "Unable to clear precompute", t)
        }
    }

    /**
     * Copied under the lock, so later registrations or deletions do not change the returned list.
     */
    fun getOpenDbs(): ArrayList<RawSQLiteDB> {
        lock.withLock {
            return ArrayList(openDBs.values)
        }
    }

    fun getAllDbNames(): Set<String> {
        // Union of labels named by the scope mappings and suffixes of the stored filenames;
        // setup/teardown mappings are not counted.
        val allDbs = SearchScope.values().mapNotNull { sharedPrefs.getString(it.toString(), null) }.toSet()
        val otherDbs = DatabaseSlot.parseDatabaseNames(
            sharedPrefs.getStringSet("branch_internal_databases_raw", HashSet())
        ).map { it.suffix }
        return (allDbs + otherDbs)
    }

    @JvmName("resetCache")
    internal fun resetCache() {
        cache.refresh()
    }

    /**
     * Builds one entry per serving db, listing the scopes it answers for and its version rows.
     */
    fun getDbsJson(): JSONObject {
        lock.withLock {
            val accum = hashMapOf<String, JSONObject>()
            for ((key, value) in queryDatabases)
                try {
                    // Versions are queried once per db; if the db is not open, the query throws
                    // before the entry is stored, so no empty entry is left.
                    val inner = accum.getOrPut(value) {
                        JSONObject()
                            .put("serving_queries_for", JSONArray())
                            .put(
                                "versions",
                                query(
                                    value,
                                    "SELECT * FROM internal_versions",
                                    "",
                                    BindingResolver.DeviceBindingResolver(),
                                    CursorMapper.PAIR_TO_JSON_MAPPER,
                                    CancellationToken()
                                ) as JSONObject
                            )
                            .put("db", value)
                    }
                    // accumulate appends to the existing array; example: scopes X and Y both
                    // mapped to "foo" give one entry listing both.
                    inner.accumulate("serving_queries_for", key)
                    accum[value] = inner
                } catch (se: NoSuchElementException) {
                    // the db is not open; skip it
                }
            return JSONObject().put("dbs", JSONArray(accum.values))
        }
    }

    @JvmName("checkCompromised")
    fun wasCompromised(): Boolean {
        val allDbs = openDBs.values.map {
            it to it.isDatabaseIntegrityOk(storageMonitor)
        }
        val compromisedDbs = findUnhealthy(allDbs)

        // Disjoint from compromisedDbs, because findUnhealthy only looks at dbs that passed, so no
        // db is deleted twice.
        val failedIntegrity = allDbs.filterNot { it.second }.map { it.first }

        val toDelete = compromisedDbs + failedIntegrity

        // Each delete also drops the db's scope mappings, so missingDbs below only reflects
        // mappings left to dbs that are not open.
        for (db in toDelete)
            delete(db.label)
        // Reports no compromise only when nothing was deleted and prefs name no db that is not open.
        // Otherwise the result is true, even if nothing was deleted.
        val missingDbs = getAllDbNames() - openDBs.values.map { it.label }.toSet()
        if (toDelete.isEmpty() && missingDbs.isEmpty())
            return false
        AnalyticsLog.log(
            "RawSqliteState.wasCompromised",
            "DB RECOVERY: integrity check failed: ${failedIntegrity.map { it.label }.joinWithBrackets()}, " +
                "preload query failed: ${
                compromisedDbs.map { it.label }.joinWithBrackets()
                }, " +
                "missing dbs: ${missingDbs.joinWithBrackets()}"
        )
        return true
    }
}
