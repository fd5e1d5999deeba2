package com.mi.appfinder.ui.globalsearch.searchBar.hint

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.search.config2.SearchPrefs
import java.util.concurrent.ConcurrentHashMap

/**
 * Encapsulates click-time tracking and time-based filtering logic for search hints.
 * Hint should appear again X days after each click (configured by SP, default 3 days).
 */
internal object HintBlockManager {

    /** Interval for "should show this hint again after a click" */
    val clickIntervalMillis: Long =
        (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("search_hint_click_time", 3) * 86400 * 1000L

    // Stores the latest click timestamp (ms) for each hint word
    val lastClickTimes = ConcurrentHashMap<String, Long>()

    val gsonHolder = lazy {
        Gson()
    }

    /**
     * Returns true if this hint never has been clicked (click time == 0),
     * or the hint is due to appear again based on last click timestamp.
     */
    fun isDueForShow(word: String?): Boolean {
        if (word.isNullOrEmpty()) return false
        // Keys are trimmed and lowercased here, but keys loaded in restoreFromSP are kept as
        // stored, so a saved click only matches a word saved in this form.
        val key = word.trim().lowercase()
        val lastClick = lastClickTimes[key] ?: 0L
        if (lastClick == 0L) {
            return true // Never clicked before → always eligible for roll
        }
        // Due only strictly after the interval. With the default of 3 days, a word clicked at T
        // shows again once now > T + 259,200,000 ms.
        return System.currentTimeMillis() > lastClick + clickIntervalMillis
    }

    /**
     * Reloads the saved click timestamps, keeping only those still inside the click interval.
     */
    fun restoreFromSP() {
        val json = (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getString("block_hint_json", "")
        // A missing or empty value leaves the in-memory map untouched rather than clearing it.
        if (json.isNullOrEmpty()) return
        try {
            val type = object : TypeToken<Map<String, Long>>() {}.type
            val map: Map<String, Long> = gsonHolder.value.fromJson(json, type)
            lastClickTimes.clear()
            val now = System.currentTimeMillis()
            for ((key, time) in map) {
                // Expired entries are dropped, because isDueForShow would treat them as due
                // anyway.
                if (clickIntervalMillis + time > now) {
                    lastClickTimes[key] = time
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // If parsing fails, every hint counts as never clicked.
            lastClickTimes.clear()
        }
    }

}
