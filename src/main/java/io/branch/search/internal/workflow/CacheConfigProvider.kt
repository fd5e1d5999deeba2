/*
 * Builds one ScopedCache from the remote cache config on first access and hands back that same
 * instance on every later access.
 */
package io.branch.search.internal.workflow

import io.branch.search.internal.RemoteConfigManager
import io.branch.search.internal.cache.ScopedCache

internal class CacheConfigProvider(
    internal val remoteConfigManager: RemoteConfigManager
) {
    /**
     * The remote config is read only when cacheConfig is first touched, not when the provider is
     * constructed.
     */
    private val cacheConfigLazy = lazy {
        ScopedCache(
            keepAliveMillis = remoteConfigManager.config.cacheConfig.maxDefaultKeepAlive,
            clock = { System.currentTimeMillis() },
            dropExpired = remoteConfigManager.config.cacheConfig.automaticClearCache
        )
    }

    val cacheConfig: ScopedCache
        get() = cacheConfigLazy.value
}
