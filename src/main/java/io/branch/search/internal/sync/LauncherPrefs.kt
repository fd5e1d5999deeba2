/*
 * Persists whether shortcut permission was held, in the given SharedPreferences. It reads false
 * until it is first set, and each write is applied asynchronously.
 */
package io.branch.search.internal.sync

import android.content.SharedPreferences

internal class LauncherPrefs(private val prefs: SharedPreferences) {
    var hadShortcutPermission: Boolean
        get() = prefs.getBoolean("had_shortcut_permission", false)
        set(value) {
            prefs.edit().putBoolean("had_shortcut_permission", value).apply()
        }

    companion object
}
