/*
 * Serves installed apps and their shortcuts from the local SQLite index, and passes call analytics
 * on to LocalCallTracker. launchableApps keeps installed packages whose stored user serial
 * resolves to a live user and that AppInfo.validates for that user. It maps each of them to a
 * PseudoLocalPackageImpl, preferring the relabeled name. shortcutsFor maps the stored entities of
 * the given packages one to one.
 */
package io.branch.search.internal.workflow.action

import android.content.Context
import android.os.UserManager
import api.ActionHandler
import api.result.AnalyticsRecord
import api.AppProvider
import io.branch.search.internal.AnalyticsManager
import io.branch.search.internal.AppInfo
import io.branch.search.internal.interfaces.LocalCallTracker
import io.branch.search.internal.sqlite.BranchSQLiteManager
import app.legacy.ApiCallAnalyticsImpl as ApiCallAnalytics
import app.legacy.PseudoLocalPackageImpl
import app.legacy.PseudoLocalShortcutImpl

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
    /**
     * Resolved once at construction and used to turn stored user serials back into user handles.
     */
    val userManager = context.getSystemService(UserManager::class.java)

    // region App provider

    override fun launchableApps(): List<PseudoLocalPackageImpl> {
        val apps = sqlite.localPackages.filter { it.isInstalled }.mapNotNull { app ->
            val serial = app.userId ?: return@mapNotNull null
            // Apps with no stored serial, or one that matches no current user, are dropped rather
            // than defaulted to user 0.
            val user = userManager.getUserForSerialNumber(serial) ?: return@mapNotNull null
            app.takeIf {
                AppInfo.validates(context, pkg = it.packageName, user = user)
            }
        }
        return apps.map { x ->
            PseudoLocalPackageImpl(
                name = x.relabeledName ?: x.label,
                wasRenamed = x.relabeledName != null,
                packageName = x.packageName,
                userId = x.userId ?: 0L
            )
        }
    }

    override fun recordAnalytics(analytics: AnalyticsRecord) {
        // Any other AnalyticsRecord implementation fails here with ClassCastException.
        analytics as ApiCallAnalytics
        // Calls recorded through this provider are always tagged with the source "FALLBACK".
        LocalCallTracker.trackLocalCall(
            startTime = analytics.startTime,
            endTime = analytics.endTime,
            success = analytics.success,
            source = "FALLBACK",
            requestId = analytics.requestId,
            api = analytics.api,
            analytics = branchAnalytics,
            exception = analytics.exception
        )
    }

    //endregion

    //region Result Api

    override fun shortcutsFor(packages: List<String>): List<PseudoLocalShortcutImpl> {
        val shortcuts = sqlite.getEntities(packages)
        // A missing user becomes 0, and linking carries the entity's JSON array as text.
        return shortcuts.map { s ->
            PseudoLocalShortcutImpl(
                name = s.name,
                packageName = s.packageName,
                userId = s.userId ?: 0L,
                shortcutId = s.shortcutId,
                linking = s.toJsonArray().toString()
            )
        }
    }
    //endregion
}
