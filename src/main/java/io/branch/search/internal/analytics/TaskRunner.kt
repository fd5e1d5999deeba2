package io.branch.search.internal.analytics

import io.branch.search.internal.RemoteConfiguration

/**
 * Work that follows the library's clock and remote configuration: it is told of each time tick,
 * asked to finish what it holds, and given each new configuration.
 */
internal interface TaskRunner {
    suspend fun onTimeTick(timeMillis: Long)
    fun flush()
    fun applyRemoteConfiguration(config: RemoteConfiguration, updated: Boolean)
}
