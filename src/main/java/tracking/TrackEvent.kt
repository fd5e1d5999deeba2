package tracking

import app.cache.base.SearchTracerBase

/**
 * The zero page's ads carousel event; the carousel's ready event is reported once per process.
 */
class TrackEvent(name: String) : SearchTracerBase(name) {
    companion object {
        @JvmField
        var carouseReadyReported = false
    }
}
