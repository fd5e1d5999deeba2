/*
 * Tracks analytics sessions saved on disk and builds upload payloads from them, while
 * SharedPreferences holds small values such as the previous window id and a hashing device id.
 * buildAnalyticsPayload picks sessions through selectSessions, joins them into one JSON string and
 * registers an offload task for their ids. deleteSession looks an id up in the offload manager and
 * deletes the file of each session id it maps to.
 */
package io.branch.search.internal.analytics

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import io.branch.search.internal.BranchSearchCore
import io.branch.search.internal.util.AppContextHelper
import io.branch.search.internal.util.SharedPrefs
import java.util.UUID

internal class AnalyticsState(
    private val preferences: SharedPreferences,
    private val persistence: AnalyticsPersistence,
    private val offloadManager: OffloadManager
) {
    constructor(context: Context) : this(
        preferences = SharedPrefs.getPrefs(
            context,
            SharedPrefs.PrefsFile.analytics
        ),
        persistence = SessionFilePersistence(AppContextHelper(context)),
        offloadManager = OffloadFutureRegistry()
    )

    init {
        clearPersistedPayload()
    }

    /**
     * A registered id is unregistered and nothing is written; otherwise the payload lambda runs,
     * and a null result saves nothing.
     */
    fun saveSessionPayload(sessionId: String, maxSessions: Int, payload: () -> String?) {
        if (offloadManager.contains(sessionId)) {
            offloadManager.remove(sessionId)
            return
        }
        payload()?.let {
            persistence.savePayload(sessionId, it, maxSessions)
        }
    }

    fun persistSession(sessionId: String, payload: String, maxSessions: Int) {
        persistence.savePayload(sessionId, payload, maxSessions)
    }

    fun setPreviousWindowId(value: String) {
        preferences.edit().putString("prev_analytics_window_id", value).apply()
    }

    fun getPreviousWindowId(): String? {
        return preferences.getString("prev_analytics_window_id", null)
    }

    /**
     * The first call stores a random UUID, so later calls return that same value until the
     * preferences are cleared.
     */
    fun getHashingDeviceId(): String {
        val deviceId = preferences.getString("hashing_device_id", null)
        return deviceId
            ?: UUID.randomUUID().toString().also {
                preferences.edit {
                    putString("hashing_device_id", it)
                }
            }
    }

    fun deleteSession(sessionId: String) {
        if (offloadManager.contains(sessionId)) {
            // An id the offload manager does not hold deletes nothing; otherwise each mapped
            // session file is deleted before the id is removed.
            offloadManager.getSessionIds(sessionId).forEach { subsequent ->
                persistence.deletePayload(subsequent)
            }
            offloadManager.remove(sessionId)
        }
    }

    private fun clearPersistedPayload() {
        preferences.edit().remove("persistedAnalyticsPayload").apply()
    }

    internal companion object {}

    fun buildAnalyticsPayload(
        branchKey: String,
        maxAttempts: Int,
        maxTotalBytes: Long
    ): Pair<String, String>? {
        return try {
            val sessions = selectSessions(maxAttempts, maxTotalBytes)
            if (sessions.isEmpty()) return null

            // Sessions are joined with commas into the analytics array as raw text, so each stored
            // payload must already be a valid JSON value.
            val payload = """{"branch_key":"$branchKey","timestamp":${System.currentTimeMillis()},"analytics":[${sessions.values.joinToString(",")}]}"""
            val newTotalBytes = payload.toByteArray(Charsets.UTF_8).size

            BranchSearchCore.getInstance()?.getSessionStatus()?.let { status ->
                if (status.payload_upload_max_bytes < newTotalBytes) {
                    BranchSearchCore.getInstance()?.logMessage(
                        "AnalyticsState.constructPersistedAnalyticsPayload",
                        "Analytics payload for sessions ${sessions.keys.joinToString(",") { it.sessionId }} " +
                                "had total size of $newTotalBytes"
                    )
                }
            }
            // The byte count is the sum of stored session sizes, not the length of the built
            // payload.
            val offloadTask = offloadManager.create(
                sessionIds = sessions.keys.map { it.sessionId },
                uncompressedByteCount = sessions.keys.sumOf { it.size }
            )

            offloadTask.id to payload
        } catch (e: OutOfMemoryError) {
            null
        }
    }

    /**
     * Walks sessions in listSessions order and skips any with size -1 or unreadable content, and
     * none are taken after maxAttempts. The first session taken is accepted whatever its size.
     * Each later one must keep the total below maxTotalBytes, and skipping one does not stop
     * smaller ones after it. With limit 100 and sizes 60, 50, 30: 60 is taken, 50 is skipped since
     * 110 >= 100, and 30 is taken for a total of 90.
     */
    internal fun selectSessions(
        maxAttempts: Int,
        maxTotalBytes: Long
    ): Map<AnalyticsSession, String> {
        var accumulatedLength = 0L
        var attempts = 0
        return persistence.listSessions().mapNotNull { session ->
            val length = session.size

            if (length == -1L ||
                attempts >= maxAttempts ||
                accumulatedLength != 0L && session.size + accumulatedLength >= maxTotalBytes
            ) {
                return@mapNotNull null
            }
            // The payload is only read once the session fits the limits.
            val content = session.content ?: return@mapNotNull null
            attempts++
            accumulatedLength += length
            return@mapNotNull session to content
        }.toMap()
    }
}
