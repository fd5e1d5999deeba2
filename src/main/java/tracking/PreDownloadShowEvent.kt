package tracking

import app.cache.base.SearchTracerBase

/**
 * The zero page's pre-download app shown event, reported once per process.
 */
class PreDownloadShowEvent(name: String) : SearchTracerBase(name) {
    companion object {
        @JvmField
        var reported = false
    }
}
