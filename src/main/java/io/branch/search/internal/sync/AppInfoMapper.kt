package io.branch.search.internal.sync

import android.content.pm.LauncherActivityInfo
import android.content.pm.ShortcutInfo

/**
 * Maps [LauncherActivityInfo]s and [ShortcutInfo]s into [AppHome]s and [ShortcutHome]s.
 */
internal interface AppInfoMapper {

    /**
     * converts a list of activities, requesting a garbage collection every few items
     * @param info list of [LauncherActivityInfo]s
     * @return converted list of [AppHome]
     */
    fun mapActivities(info: List<LauncherActivityInfo>): List<AppHome> = info.
        mapIndexed { i, it ->
            val app = mapActivity(it)
            // Collects after indices 5, 10, 15 and so on, and after the last item, but never after
            // the first: 12 items trigger it at 5, 10 and 11, and a single item never does.
            if (i != 0 && (i % 5 == 0 || i == info.size - 1)) {
                Runtime.getRuntime().gc()
            }
            // Results keep the input order and size.
            app
        }

    /**
     * converts a list of shortcuts
     * @param info list of [ShortcutInfo]s
     * @return converted list of [ShortcutHome]
     */
    fun mapShortcuts(info: List<ShortcutInfo>): List<ShortcutHome> = info
        .map(::mapShortcut)

    /**
     * converts a single activity into an [AppHome] using its label
     * @param info [LauncherActivityInfo] to convert
     * @return converted [AppHome]
     */
    fun mapActivity(info: LauncherActivityInfo) = AppHome(info, info.label)

    /**
     * converts a single shortcut into a [ShortcutHome]
     * @param info [ShortcutInfo] to convert
     * @return converted [ShortcutHome]
     */
    fun mapShortcut(info: ShortcutInfo) = ShortcutHome(info)
}
