// Stand-in for CameraX's logger (CameraX is not served): writes to the Android log.
package app.logs

import android.util.Log

object CameraLog {
    @JvmStatic
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    /** debug under the name CameraX's surface-closing quirk calls. */
    @JvmStatic
    fun logDebug(tag: String, message: String) = debug(tag, message)

    @JvmStatic
    fun warn(tag: String, message: String) {
        Log.w(tag, message)
    }
}
