package io.branch.search.internal.util

import kotlin.Pair as Pair2
import java.util.concurrent.atomic.AtomicReference

/**
 * Caches the result of the upstream source so it is reused across calls.
 */
internal class CachingValueSource(private val source: Cache) : Cache {

    private val cache = AtomicReference<String>()

    override fun getData(): Pair2<String?, Cache.Source> {
        val value = cache.get()
        return if (value != null) {
            // Every hit after the first call reports MEMORY, whichever source produced the value.
            Pair2(value, Cache.Source.MEMORY)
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
