/*
 * Decides whether a package can be launched for a user. The application must be enabled or
 * disabled-until-used, and at least one of its activities must pass the launchable test.
 * isPackageLaunchable combines the two checks, and isLaunchable picks the per-activity test by SDK
 * level.
 */
@file:JvmName("LauncherAppsKt")

package io.branch.search.internal.util

import android.content.ComponentName
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.os.Build
import android.os.UserHandle

//region pm extensions

private fun PackageManager.isComponentEnabled(name: ComponentName) =
    getComponentEnabledSetting(name) in listOf(
        PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED,
        PackageManager.COMPONENT_ENABLED_STATE_ENABLED
    )

internal fun LauncherActivityInfo.isInfoLaunchable(
    launcherApps: LauncherApps,
    pm: PackageManager,
    user: UserHandle
) = pm.isComponentEnabled(componentName) &&
        launcherApps.isActivityEnabled(componentName, user)

internal fun LauncherApps.isLaunchable(
    info: LauncherActivityInfo,
    pm: PackageManager,
    user: UserHandle
) =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        // On S and above, an activity whose own enabled flag is set passes at once. Otherwise the
        // package manager setting must be enabled or disabled-until-used, and LauncherApps must
        // also report the activity enabled.
        info.activityInfo.isEnabled || info.isInfoLaunchable(this, pm, user)
    } else {
        isActivityEnabled(info.componentName, user)
    }

internal fun LauncherApps.hasEnabledActivity(
    packageName: String,
    pm: PackageManager,
    user: UserHandle,
) = getActivityList(packageName, user).any { isLaunchable(it,pm, user) }

internal fun isApplicationEnabled(
    pm: PackageManager,
    info: ApplicationInfo,
    packageName: String
) = info.enabled || pm.getApplicationEnabledSetting(packageName) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED

internal fun isPackageLaunchable(
    launcherApps: LauncherApps,
    pm: PackageManager,
    info: ApplicationInfo,
    packageName: String,
    user: UserHandle
) = isApplicationEnabled(pm, info, packageName) && launcherApps.hasEnabledActivity(packageName, pm, user)

//endregion
