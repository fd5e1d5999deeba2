// Stand-in for the Google Measurement SDK's internal log (the SDK's internals are not served): one
// channel per level, each writing to android.util.Log under the SDK's tag.
package app.flags

import android.util.Log

class SessionLogger {
    class Channel(private val priority: Int) {
        fun log(message: String?) {
            Log.println(priority, TAG, message ?: "")
        }

        fun log(value: Any?, message: String?) = logValue(value, message)

        fun logValue(value: Any?, message: String?) {
            Log.println(priority, TAG, "$message: $value")
        }

        fun logWithValue(value: Any?, message: String?) = logValue(value, message)

        fun logValues(first: Any?, message: String?, second: Any?) {
            Log.println(priority, TAG, "$message: $first, $second")
        }
    }

    @JvmField val verbose = Channel(Log.VERBOSE)
    @JvmField val debug = Channel(Log.DEBUG)
    @JvmField val info = Channel(Log.INFO)
    @JvmField val warning = Channel(Log.WARN)
    @JvmField val errorLog = Channel(Log.ERROR)
    @JvmField val warn = warning
    @JvmField val error = errorLog

    fun isLoggable(level: Int): Boolean = Log.isLoggable(TAG, level)

    companion object {
        const val TAG = "FA"
    }
}
