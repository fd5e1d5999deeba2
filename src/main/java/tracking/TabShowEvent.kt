package tracking

import app.cache.base.SearchTracerBase

/**
 * The zero page's news tab shown event; each channel is reported once per process.
 */
class TabShowEvent(name: String) : SearchTracerBase(name) {
    companion object {
        @JvmField
        val reportedChannels = HashSet<String?>()
    }
}
