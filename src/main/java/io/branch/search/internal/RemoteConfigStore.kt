/*
 * Keeps the remote configuration in SharedPreferences under one key and mirrors the latest value
 * in an atomic in-memory cache. Parsing new JSON and falling back to the empty default both
 * persist their result, which also refreshes the cache. Reads return the cached value when set,
 * else parse the stored JSON (an empty object when absent), and fall back to the default if
 * parsing throws.
 */
package io.branch.search.internal

import android.content.Context
import android.content.SharedPreferences
import io.branch.search.internal.analytics.AnalyticsLog
import io.branch.search.internal.util.SharedPrefs
import java.util.concurrent.atomic.AtomicReference

internal class RemoteConfigStore(private val prefs: SharedPreferences) : RemoteConfigManager {

    constructor(context: Context) : this(SharedPrefs.getPrefs(context, SharedPrefs.PrefsFile.remote_config))

    companion object {
        private const val KEY_HISTORICAL_OVERRIDES = "key_historical_overrides"
    }

    private val cachedConfig: AtomicReference<RemoteConfiguration?> = AtomicReference(null)

    override fun parseRemoteConfig(remoteConfigJson: String): RemoteConfiguration {
        val config = RemoteConfiguration.fromJson(remoteConfigJson)
        persist(config)
        return config
    }

    fun getDefaultConfig(): RemoteConfiguration = RemoteConfiguration.EMPTY.also { persist(it) }

    final override fun getRemoteConfig(): RemoteConfiguration =
        parseOrCache(prefs.getString(KEY_HISTORICAL_OVERRIDES, "{}") ?: "{}")
            ?: getDefaultConfig()

    internal fun parseOrCache(s: String) =
        try {
            // When two threads parse at once, compareAndSet lets only the first result into the
            // cache, and the other thread returns that winner's value, so both callers see one
            // instance.
            cachedConfig.get() ?: RemoteConfiguration
                .fromJson(s)
                .let { if (cachedConfig.compareAndSet(null, it)) it else cachedConfig.get() }
        } catch (e: Exception) {
            AnalyticsLog.log("RemoteConfigStore", "Invalid remote configuration: $s", e)
            null
        }

    internal fun persist(config: RemoteConfiguration) =
        prefs.edit().putString(KEY_HISTORICAL_OVERRIDES, config.toJson(false)).apply().also {
            cachedConfig.set(config)
        }
}
