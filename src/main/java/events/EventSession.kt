package events

import android.os.Handler

/** A session that reports its events, with one pending runnable on its handler until release. */
abstract class EventSession(@JvmField val handler: Handler) {
    @JvmField
    var pendingRunnable: Runnable? = null

    abstract fun sendEvent(event: Int)

    abstract fun release()
}
