// Stand-in for the Google Measurement SDK's persisted session state (the SDK's internals are not
// served): the session flags and times, and the SDK's own preferences file.
package app.flags

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

class SessionState(private val context: Context) {
    @JvmField val sessionStartPending = AtomicBoolean(false)
    @JvmField val lastActivityTime = AtomicLong(0L)
    @JvmField val sessionId = AtomicLong(0L)
    @JvmField val rollouts = AtomicReference<String?>(null)
    @JvmField val appBackgrounded = AtomicBoolean(false)

    /** The SDK checks that it runs on its worker; this stand-in has no worker of its own. */
    fun checkThread() {}

    fun getPrefs(): SharedPreferences =
        context.getSharedPreferences("com.google.android.gms.measurement.prefs", Context.MODE_PRIVATE)

    /** A session ends after 30 minutes without activity. */
    fun isSessionExpired(now: Long): Boolean = now - lastActivityTime.get() > SESSION_TIMEOUT_MS

    companion object {
        const val SESSION_TIMEOUT_MS = 30 * 60 * 1000L
    }
}
