/*
 * Re-checks whether READ_CONTACTS is granted, logs the result at debug level, runs launchWork,
 * then asks SsmlRequests to fetch only contact-type shortcuts with this repository as the results
 * callback. The grant check only feeds the log line; the fetch happens whether or not the
 * permission is held.
 */
package app.search5

import android.Manifest
import android.content.pm.PackageManager
import app.search3.SsmlRequests
import app.search3.ShortcutTypes

/**
 * Run this when an app op changed; re-checks [Manifest.permission.READ_CONTACTS],
 * then reloads and refetches contact shortcuts.
 */
internal suspend fun ContactActionsRepository.contactsPermissionChanged(
    op: String,
    detail: String,
) {

    val hasContactsPermission = context.checkSelfPermission(Manifest.permission.READ_CONTACTS) ==
            PackageManager.PERMISSION_GRANTED

    // The debug line is written only when the configured level's ordinal is 3 or higher.
    if (SearchConfigHolder.config.level.ordinal >= 3)
        SearchConfigHolder.config.writer.debug(
            "SSML-FrontEnd",
            "Op changed: '$op' for $detail: nowHasPermission=$hasContactsPermission"
        )

    launchWork()

    // Runs after launchWork, and the types array limits the refetch to contact shortcuts.
    SsmlRequests.fetchApps(
        resultsCallback = this,
        types = arrayOf(ShortcutTypes.contactType)
    )
}
