package tracking

import app.cache.base.SearchTracerBase

/**
 * The zero page's suggested app shown event; each app is reported once per process.
 */
class AppSugShowEvent(name: String) : SearchTracerBase(name) {
    companion object {
        @JvmField
        val reportedApps = HashSet<String?>()
    }
}
