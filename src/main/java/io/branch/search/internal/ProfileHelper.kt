/*
 * Builds a ProfileQuery that lists the user profiles visible to the launcher, read from the
 * LauncherApps system service.
 */
package io.branch.search.internal

import android.content.Context
import android.content.pm.LauncherApps
import android.os.UserHandle
import android.os.UserManager
import androidx.annotation.RequiresApi

internal object ProfileHelper {
    @JvmStatic
    fun create(context: Context) : ProfileQuery = ProfileQuery(context)

    class ProfileQuery(context: Context) {
        // The non-null assertion throws at construction if the service is unavailable.
        private val launcherApps: LauncherApps = context.getSystemService(LauncherApps::class.java)!!
        private val userManager: UserManager = context.getSystemService(UserManager::class.java)!!
        @RequiresApi(21)
        fun getProfiles(): List<UserHandle> {
            return launcherApps.profiles
        }
    }
}
