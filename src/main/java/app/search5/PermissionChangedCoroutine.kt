package app.search5

import app.search3.SsmlRequests

/**
 * Run this when an app op changed; re-checks the permission, then reloads and refetches shortcuts.
 */
internal suspend fun ContactActionsRepository.permissionChanged(
    op: String,
    detail: String,
) {

    // The value is used only in the log line.
    val hasUsageStatsPermission = com.bumptech.glide.c_2.hasUsageStatsPermission(context)

    if (SearchConfigHolder.config.level.ordinal >= 3)
        SearchConfigHolder.config.writer.debug(
            "SSML-FrontEnd",
            "Op changed: '$op' for $detail: nowHasPermission=$hasUsageStatsPermission"
        )

    launchWork()

    // No types argument is passed, so the call's default types apply.
    SsmlRequests.fetchApps(
        resultsCallback = this,
    )
}

/** permissionChanged, under the name the app-op listener's shortcut refresh calls. */
internal suspend fun ContactActionsRepository.onPermissionChanged(op: String, detail: String) = permissionChanged(op, detail)
