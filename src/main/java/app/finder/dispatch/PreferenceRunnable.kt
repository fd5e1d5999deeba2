package app.finder.dispatch

import androidx.preference.ListPreference

/** Posted to put a dropdown preference back on the entry at [index] (a choice still waiting on a permission). */
class PreferenceRunnable(private val preference: ListPreference, private val index: Int) : Runnable {
    override fun run() = preference.setValueIndex(index)
}
