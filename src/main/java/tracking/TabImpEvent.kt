package tracking

import app.cache.base.SearchTracerBase

/**
 * The zero page's news tab impression event; each channel is reported once per process.
 */
class TabImpEvent(name: String) : SearchTracerBase(name) {
    companion object {
        @JvmField
        val reportedChannels = HashSet<String?>()
    }
}
