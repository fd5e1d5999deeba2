package io.branch.search.internal.workflow

import io.branch.search.internal.RemoteConfigManager
import io.branch.search.internal.cache.ScopedCache

public class CacheConfigProvider(
    internal val remoteConfigManager: RemoteConfigManager
) {
    /**
     * The cache is built on first access from the config at that moment. Later config changes do
     * not rebuild it.
     */
    private val cacheConfigLazy = lazy {
        ScopedCache(
            keepAliveMillis = remoteConfigManager.config.cache.keepAliveMillis,
            clock = { System.currentTimeMillis() },
            enableLru = remoteConfigManager.config.cache.gcEnabled
        )
    }

    internal val cacheConfig: ScopedCache
        get() = cacheConfigLazy.value
}
