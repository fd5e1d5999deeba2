package io.branch.search.internal

import android.content.pm.LauncherActivityInfo

internal object LauncherActivityPicker {

    /**
     * Pick a launcher activity.
     *
     * @param activities list of valid activities to launch.
     * @return the chosen launcher activity.
     */
    @JvmStatic
    fun pickLauncherActivity(activities: List<LauncherActivityInfo>): LauncherActivityInfo? {
        when {
            // A single candidate is returned as is.
            activities.size == 1 -> return activities[0]

            activities.size > 1 -> {
                // Prefer the Google search activity when it is among the candidates.
                val googleTrampoline = activities.find {
                    it.componentName.packageName == "com.google.android.googlequicksearchbox" &&
                        it.componentName.className == "com.google.android.googlequicksearchbox.SearchActivity"
                }
                // Otherwise the first activity in list order is used.
                return googleTrampoline ?: activities[0]
            }

            else -> {
                // Never returns null; an empty list throws.
                throw IllegalStateException("No activities to launch")
            }
        }
    }
}
