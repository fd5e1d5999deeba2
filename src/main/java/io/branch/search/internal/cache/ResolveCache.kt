package io.branch.search.internal.cache

import android.content.Context
import android.content.pm.ResolveInfo
import android.util.LruCache

/**
 * Caches the results of activity queries for a short time, keyed by the intent's [IntentKey].
 */
internal object ResolveCache {

    val cache = LruCache<IntentKey, CacheEntry>(50)

    fun queryActivities(currentTime: Long, context: Context, intentWrap: IntentWrap, flag: Int): List<ResolveInfo> {
        val entry = cache.get(intentWrap.query)
        entry?.getIfFresh(currentTime)?.let { fresh ->
            return fresh
        }
        val list = context.packageManager.queryIntentActivities(
            intentWrap.intent, flag
        )
        cache.put(intentWrap.query, CacheEntry(list, currentTime))
        return list
    }

    class CacheEntry(val results: List<ResolveInfo>, var timestamp: Long) {
        fun getIfFresh(currentTime: Long) : List<ResolveInfo>? {
            // an entry stays fresh for 10 seconds after its last use
            val fresh = currentTime < timestamp + 10000
            return if (fresh) {
                // a hit extends the entry's lifetime
                timestamp = currentTime
                results
            } else null
        }
    }
}
