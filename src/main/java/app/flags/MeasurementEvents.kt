package app.flags

import android.os.Bundle

/** Logs measurement events under an origin. */
interface MeasurementEvents {
    fun logEvent(origin: String, name: String, params: Bundle?, notifyListeners: Boolean, checkRules: Boolean, timestamp: Long)
}
