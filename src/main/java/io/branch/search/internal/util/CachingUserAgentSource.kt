package io.branch.search.internal.util

/**
 * A source which can either fetch a user agent from disk or from another source, with a max age.
 */
internal class CachingUserAgentSource(
    context: AppContextHelper,
    private val source: Cache,
    private val maxAgeMillis: Long = MAX_CACHE_AGE
) : Cache {
    companion object {
        // Renew the cached user agent every 30 days.
        private const val MAX_CACHE_AGE = 1000L * 60 * 60 * 24 * 30
    }

    /**
     * Cached pref file with "last_obtained" and "user_agent" entries.
     */
    private val sharedPrefs = context.getSharedPreferences(SharedPrefs.PrefsFile.user_agent)

    /**
     * Delegates to the [source].
     */
    override fun clear() = source.clear()

    /**
     * Uses the disk copy while it is fresh; otherwise asks the [source], falling back to disk when it has none.
     */
    override fun getData(): Pair<String?, Cache.Source> {
        // A missing last_obtained reads as 0, so the first call always asks the source. The
        // default max age is 2,592,000,000 ms.
        return if (System.currentTimeMillis() - sharedPrefs.getLong("last_obtained", 0) > maxAgeMillis) {
            // Cache is too old. We'll ask the source.
            val userAgentPair = source.getData()
            when (val userAgent = userAgentPair.first) {
                // The source had nothing, so the old disk copy, possibly null, is returned; the
                // time is not updated, so the next call asks the source again.
                null -> Pair(sharedPrefs.getString("user_agent", null), Cache.Source.DISK)
                else -> userAgentPair.apply { saveUserAgent(userAgent) }
            }
        } else {
            // Fine to fetch a disk copy
            Pair(sharedPrefs.getString("user_agent", null), Cache.Source.DISK)
        }
    }

    /**
     * Saves the user agent to disk together with the current time.
     */
    fun saveUserAgent(userAgent: String) =
        sharedPrefs.edit()
            .putLong("last_obtained", System.currentTimeMillis())
            .putString("user_agent", userAgent).commit()
}
