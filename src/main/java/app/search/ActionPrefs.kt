package app.search

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The search action preferences and the adapters registered to hear their changes.
 */
class ActionPrefs {
    val prefs = Listeners()

    class Listeners {
        val adapters = CopyOnWriteArrayList<SmsAdapter>()

        fun register(adapter: SmsAdapter) {
            adapters.addIfAbsent(adapter)
        }

        fun notifyChanged(key: String) {
            adapters.forEach { it.onPreferenceChanged(key) }
        }
    }
}
