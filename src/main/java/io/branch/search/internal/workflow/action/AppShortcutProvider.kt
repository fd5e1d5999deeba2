package io.branch.search.internal.workflow.action

import android.content.Context
import android.os.UserManager
import api.ActionHandler
import api.AnalyticsEvent
import api.AppProvider
import io.branch.search.internal.AnalyticsManager
import io.branch.search.internal.AppInfo
import io.branch.search.internal.interfaces.LocalCallTracker
import io.branch.search.internal.sqlite.BranchSQLiteManager
import app.legacy.ApiCallAnalyticsImpl as ApiCallAnalytics
import app.legacy.PseudoLocalPackage
import app.legacy.PseudoLocalShortcut

/**
 * An [AppProvider] implementation that returns the data from the applications/shortcuts index
 * and records the analytics of these calls.
 *
 * @param context application context.
 */
internal class AppShortcutProvider(
    val context: Context,
    val branchAnalytics: AnalyticsManager,
    val sqlite: BranchSQLiteManager
) : AppProvider, ActionHandler {
    val userManager = context.getSystemService(UserManager::class.java)

    // region App provider

    override fun launchableApps(): List<PseudoLocalPackage> {
        // Packages whose stored user serial no longer maps to a user are dropped. The rest are
        // kept only if the app validates for that user.
        val apps = sqlite.installedPackages.mapNotNull { app ->
            val user = userManager.getUserForSerialNumber(app.userId.toLong()) ?: return@mapNotNull null
            app.takeIf {
                AppInfo.validates(context, pkg = it.name, user = user)
            }
        }
        // A relabeled name takes priority over the label, and renamed records that it was used.
        return apps.map { x ->
            PseudoLocalPackage(
                label = x.relabeledName ?: x.label,
                packageName = x.name,
                userId = x.userId.toLong(),
                renamed = x.relabeledName != null
            )
        }
    }

    override fun recordAnalytics(analytics: AnalyticsEvent) {
        // Only ApiCallAnalytics is accepted; any other event type fails with ClassCastException.
        analytics as ApiCallAnalytics
        // Every call is recorded with the result type "FALLBACK".
        LocalCallTracker.recordLocalCall(
            startTime = analytics.startTime,
            endTime = analytics.endTime,
            success = analytics.success,
            resultType = "FALLBACK",
            component = analytics.component,
            requestId = analytics.requestId,
            branchAnalytics = branchAnalytics,
            error = analytics.error
        )
    }

    //endregion

    //region Result Api

    override fun shortcutsFor(packages: List<String>): List<PseudoLocalShortcut> {
        val shortcuts = sqlite.getShortcuts(packages)
        // Each shortcut carries its own handler, serialized as a linking JSON string.
        return shortcuts.map { s ->
            PseudoLocalShortcut(
                label = s.label,
                userId = s.userId.toLong(),
                packageName = s.packageName,
                shortcutId = s.entityId(),
                linkingJson = s.createShortcutHandler().toString()
            )
        }
    }
    //endregion
}
