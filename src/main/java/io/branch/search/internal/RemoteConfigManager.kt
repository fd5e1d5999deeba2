package io.branch.search.internal

/**
 * Holds the remote configuration the server sends; [RemoteConfigStore] keeps it in preferences.
 */
internal interface RemoteConfigManager {
    fun getRemoteConfig(): RemoteConfiguration

    fun parseRemoteConfig(remoteConfigJson: String): RemoteConfiguration

    /**
     * The current configuration, as [getRemoteConfig] reads it.
     */
    val config: RemoteConfiguration
        get() = getRemoteConfig()
}
