package app.flags

import android.os.Bundle

/** Takes error events reported by the measurement service. */
interface ErrorEventSink {
    fun sendEvent(str: String?, str2: String?, bundle: Bundle?)
}
