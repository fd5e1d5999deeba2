package io.branch.search.internal.util

import kotlin.Pair
import java.util.concurrent.atomic.AtomicReference

/**
 * Caches the result of the upstream source so it is reused across calls.
 */
internal class CachingValueSource(private val source: Cache) : Cache {

    private val cache = AtomicReference<String>()

    override fun getData(): Pair<String?, Cache.Source> {
        val value = cache.get()
        return if (value != null) {
            // Every hit after the first call reports MEMORY, whichever source produced the value.
            Pair(value, Cache.Source.MEMORY)
        } else {
            val result = source.getData()
            cache.set(result.first)
            result
        }
    }

    override fun clear() {
        // Only the upstream is cleared, so the local copy is still returned afterwards.
        source.clear()
    }
}
