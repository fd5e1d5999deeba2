package io.branch.search.internal.cache

import java.util.concurrent.ConcurrentHashMap

/**
 * Results the workflows keep in memory for a while, per scope and key: [cache] returns the kept
 * result while it is alive, else computes it and keeps it for its keep-alive (the given one, or
 * [keepAliveMillis]). With [dropExpired], expired entries are dropped whenever a result is kept.
 */
class ScopedCache(
    private val keepAliveMillis: Long,
    private val clock: () -> Long,
    private val dropExpired: Boolean
) {
    private class Entry(val value: Any?, val expiresAt: Long)

    private val scopes = ConcurrentHashMap<String, ConcurrentHashMap<String, Entry>>()

    suspend fun cache(scope: String, key: String, keepAlive: Long?, compute: suspend () -> Any?): Any? {
        val entries = scopes.getOrPut(scope) { ConcurrentHashMap() }
        entries[key]?.takeIf { it.expiresAt > clock() }?.let { return it.value }
        val value = compute()
        entries[key] = Entry(value, clock() + (keepAlive ?: keepAliveMillis))
        if (dropExpired) invalidate()
        return value
    }

    /** Drops the expired entries. */
    fun invalidate() {
        val now = clock()
        scopes.values.forEach { entries -> entries.values.removeIf { it.expiresAt <= now } }
    }

    /** Drops every entry. */
    fun clear() {
        scopes.clear()
    }
}
