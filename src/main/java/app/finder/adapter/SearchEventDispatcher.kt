/*
 * Forwards network-toggle state to search result pages, either directly or through a group. A
 * dispatcher built from a page (kind 0) calls that page's updateToggleIcons. One built with no
 * arguments (kind 1) holds a set of other dispatchers and repeats each call on every member, so
 * groups can nest. The set is copied under its own lock before each dispatch, and code that adds
 * or removes members has to lock the same set.
 */
package app.finder.adapter

import app.search7.SettingType
import com.mi.appfinder.ui.globalsearch.searchPage.SearchResultPage

class SearchEventDispatcher {
    val kind: Int
    val target: Any

    constructor(page: SearchResultPage) {
        kind = 0
        target = page
    }

    constructor() {
        kind = 1
        // LinkedHashSet calls members in the order they were added, and a dispatcher added twice
        // is called only once.
        target = LinkedHashSet<SearchEventDispatcher>()
    }

    /** A group's dispatchers (kind 1); lock the set to change it. */
    val listeners: Any
        get() = target

    fun dispatchNetworkState(settingType: SettingType, enabled: Boolean) {
        when (kind) {
            0 -> {
                SearchResultPage.updateToggleIcons(target as SearchResultPage, settingType, enabled)
            }
            else -> {
                val set = target as LinkedHashSet<SearchEventDispatcher>
                // Copying under the lock and iterating outside it lets members be added or removed
                // during a dispatch without a ConcurrentModificationException. It also means no
                // callback runs while the lock is held.
                val snapshot = synchronized(set) {
                    set.toList()
                }
                for (dispatcher in snapshot) {
                    // A failing member is logged and skipped, so the rest still receive the state.
                    try {
                        dispatcher.dispatchNetworkState(settingType, enabled)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    fun dispatchDescription(description: String, enabled: Boolean) {
        when (kind) {
            0 -> {
                // For a page this updates the WIFI toggle with the given enabled flag.
                SearchResultPage.updateToggleIcons(
                    target as SearchResultPage,
                    SettingType.WIFI,
                    enabled
                )
            }
            else -> {
                val set = target as LinkedHashSet<SearchEventDispatcher>
                val snapshot = synchronized(set) {
                    set.toList()
                }
                for (dispatcher in snapshot) {
                    try {
                        dispatcher.dispatchDescription(description, enabled)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
