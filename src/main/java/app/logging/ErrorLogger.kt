package app.logging

import android.util.Log

/**
 * Logs errors under the caller's tag.
 */
object ErrorLogger {
    @JvmStatic
    fun error(tag: String, message: String) {
        Log.e(tag, message)
    }
}
