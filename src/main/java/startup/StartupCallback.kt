package startup

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.mi.appfinder.ui.config.remote.FetchCallback
import com.mi.appfinder.ui.config.remote.RemoteConfig

/**
 * The Firebase side of the remote config. The main process's start hands it to the remote-config
 * fetch, which makes it [RemoteConfig.instance]; a key with no remote value reads as the caller's
 * default.
 */
class StartupCallback : RemoteConfig() {

    override fun fetchConfig(fetchCallback: FetchCallback, z: Boolean) {
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
            .addOnCompleteListener { fetchCallback.onFetchComplete(it.isSuccessful) }
    }

    override fun getBoolean2(str: String, z: Boolean): Boolean {
        val value = FirebaseRemoteConfig.getInstance().getString(str)
        return if (value.isEmpty()) z else value.toBoolean()
    }

    override fun getLong2(str: String, j: Long): Long =
        FirebaseRemoteConfig.getInstance().getString(str).toLongOrNull() ?: j

    override fun getString2(str: String, str2: String?): String? =
        FirebaseRemoteConfig.getInstance().getString(str).ifEmpty { str2 }

    /** Firebase targets its values through the user properties, not through request parameters. */
    override fun populateParams(params: HashMap<String, String>) {}

    companion object {
        /** User properties set on analytics when Firebase is set up. */
        @JvmField
        var userProperties: Map<String, String>? = null
    }
}
