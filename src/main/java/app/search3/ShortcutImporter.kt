package app.search3

import android.content.pm.LauncherActivityInfo
import android.os.UserHandle

/** Imports the launcher components of one package (with their labels) for one user. */
interface ShortcutImporter {
    suspend fun onPackageChanged(
        pkg: String,
        user: UserHandle,
        activities: List<Pair<LauncherActivityInfo, String>>,
        callback: tc.ComponentImportCallback
    )
}
