package config

import android.content.Context
import app.finder.adapter.SearchEventDispatcher
import app.search7.SettingType

/**
 * The quick-settings state that result pages show: the last known on/off of each setting, and the
 * hub that passes each change on to the pages' dispatchers. One per process.
 */
class SearchConfig private constructor() {
    @JvmField
    val states = HashMap<SettingType, Boolean>()

    @JvmField
    val listenerHub = SearchEventDispatcher()

    val dispatcher: SearchEventDispatcher
        get() = listenerHub

    fun addOnConfigUpdateListener(listener: SearchEventDispatcher) {
        val set = listenerHub.listeners as LinkedHashSet<SearchEventDispatcher>
        synchronized(set) {
            set.add(listener)
        }
    }

    companion object {
        private val instance = SearchConfig()

        @JvmStatic
        fun getInstance(context: Context): SearchConfig = instance
    }
}
