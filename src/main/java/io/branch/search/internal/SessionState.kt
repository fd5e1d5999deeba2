package io.branch.search.internal

import android.content.Context
import android.os.Build
import io.branch.search.internal.util.Cache
import org.json.JSONObject
import java.util.Locale
import java.util.UUID

/**
 * The library's current session (its id and start) and the device facts the workflows read.
 *
 * @param userAgent the cached user agent of the device.
 */
internal class SessionState(
    private val context: Context,
    private val config: BranchConfig,
    private val userAgent: Cache
) {
    @Volatile
    var sessionId: String = UUID.randomUUID().toString()
        private set

    @Volatile
    var sessionStart: Long = System.currentTimeMillis()
        private set

    /** The user's location for the location bindings; 0.0 while none is known. */
    @Volatile
    var latitude: Double = 0.0

    @Volatile
    var longitude: Double = 0.0

    /** The language tag the session started under; null once cleared after a language change. */
    @Volatile
    var language: String? = Locale.getDefault().toLanguageTag()
        private set

    /** Forgets the stored language once its change has been handled. */
    fun clearLanguage() {
        language = null
    }

    /** Starts a new session: a fresh id, started now. */
    fun begin() {
        sessionId = UUID.randomUUID().toString()
        sessionStart = System.currentTimeMillis()
    }

    /** Writes the session's id and start into [json]. */
    fun addSessionInfo(json: JSONObject) {
        json.put("session_id", sessionId)
        json.put("session_start", sessionStart)
    }

    /** The session's values as extra query bindings. */
    fun putBindings(bindings: JSONObject) {
        addSessionInfo(bindings)
    }

    /** The device facts, read afresh on each access. */
    val updatedDeviceInfo: Map<String, Any?>
        get() {
            val metrics = context.resources.displayMetrics
            return mapOf(
                "brand" to Build.BRAND,
                "model" to Build.MODEL,
                "os" to "Android",
                "os_version" to Build.VERSION.SDK_INT,
                "locale" to Locale.getDefault().toLanguageTag(),
                "country" to Locale.getDefault().country,
                "screen_width" to metrics.widthPixels,
                "screen_height" to metrics.heightPixels,
                "screen_dpi" to metrics.densityDpi,
                "user_agent" to userAgent.get(),
                "gaid" to config.gaid,
                "session_id" to sessionId
            )
        }
}
