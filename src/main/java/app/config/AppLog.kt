package app.config

import android.util.Log

/** The config code's log: info and warnings go to logcat under the caller's tag. */
object AppLog {
    fun info(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun warn(tag: String, msg: String) {
        Log.w(tag, msg)
    }
}
