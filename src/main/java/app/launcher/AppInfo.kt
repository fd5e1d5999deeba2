/*
 * Identifies an app by package name and user profile. Data-class equality needs both to match.
 */
package app.launcher

import android.os.UserHandle

data class AppInfo(
    val packageName: String,
    val user: UserHandle,
)
