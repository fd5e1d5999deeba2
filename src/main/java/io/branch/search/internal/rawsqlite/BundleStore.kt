package io.branch.search.internal.rawsqlite

/**
 * The queries that the raw SQLite store caches from the bundle, seen from a bundle update: cleared
 * before a bundle loads, rebuilt from the new databases after it, and run once the first bundle
 * from the server is in place.
 */
class BundleStore(private val manager: RawSQLiteManager) {
    /** Evicts the cached queries of the bundle being replaced. */
    fun clear() {
        manager.store?.clearPrecompute()
    }

    /** Loads the queries again from the databases the update left. */
    fun commit() {
        manager.store?.resetCache()
    }

    /** The first remote bundle is in: its scheduled queries run now. */
    fun onBundleUpdated() {
        manager.cancelUpdates()
    }
}
