package tracking

import app.cache.base.SearchTracerBase

/**
 * The zero page's preinstalled app icon event; each app's showing is reported once per process.
 */
class PreinstallIconEvent : SearchTracerBase("preinstall_icon") {
    companion object {
        @JvmField
        val reportedApps = HashSet<String?>()
    }
}
