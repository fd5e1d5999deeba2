package tracking

import app.cache.base.SearchTracerBase

/**
 * The time from the search's start until the recommended apps row is bound; startTime (elapsed realtime) is 0 when no measure runs.
 */
class AppRecCompleteTimeEvent(name: String) : SearchTracerBase(name) {
    companion object {
        @JvmField
        var startTime = 0L
    }
}
