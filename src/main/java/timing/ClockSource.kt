package timing

import android.os.SystemClock

/** A monotonic clock (time since boot), which the upload scheduler measures its delays on. */
class ClockSource(@JvmField val kind: Int) {
    fun getTime(): Long = SystemClock.elapsedRealtime()
}
