package D8

import app.layout.ViewportLayoutHelper

/** Records how long a named request took as a node trace, like the start-up timings. */
object PerfTracker {
    @JvmStatic
    fun trackDuration(durationMs: Long, name: String) {
        ViewportLayoutHelper.recordNodeTrace(durationMs, 0, name, 0, 96, "request", null)
    }
}
