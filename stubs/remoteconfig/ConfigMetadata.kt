// Small replacement for Firebase remote config's fetch metadata (firebase-config is refused by the registry):
// fetch status and real-time backoff, kept in preferences.
package remoteconfig

import android.content.SharedPreferences
import java.util.Date

class ConfigMetadata(val prefs: SharedPreferences) {
    val lock = Any()

    /** The preferences, as the settings writer names them. */
    val preferences: SharedPreferences get() = prefs

    fun setBackoff(failedStreams: Int, backoffEnd: Date) {
        synchronized(lock) {
            prefs.edit()
                .putInt("num_failed_realtime_streams", failedStreams)
                .putLong("realtime_backoff_end_time_in_millis", backoffEnd.time)
                .apply()
        }
    }

    companion object {
        @JvmField
        val NO_BACKOFF = Date(-1L)
    }
}
