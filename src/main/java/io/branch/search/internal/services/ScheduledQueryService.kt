package io.branch.search.internal.services

import android.app.job.JobParameters
import io.branch.search.AnalyticsEvent
import io.branch.search.internal.BranchSearchCore
import io.branch.search.internal.analytics.AnalyticsLog
import io.branch.search.internal.interfaces.SessionFlusher
import io.branch.search.internal.util.BranchScopes
import kotlinx.coroutines.launch

/**
 * The service/worker responsible for triggering aggregate analytics for event logs.
 */
internal class ScheduledQueryService : BranchJobService() {

    private val tag = ScheduledQueryService::class.java.simpleName

    override fun onStartBranchJob(params: JobParameters): Boolean {
        // 1. Grab a reusable instance.
        val branchSearch = BranchSearchCore.instance

        if (branchSearch == null) {
            // No instance yet: finish and ask for a reschedule.
            finishJob(params, true)
            return true
        }

        val context = branchSearch.defaultSearchContext()
        // When the flag is set, the start is only tracked and no follow-up run is scheduled here,
        // so the hourly chain stops.
        if (context.configuration.featureFlags().isScheduledQueryDisabled()) {
            context.analytics.track(tag + ".onJobStart", AnalyticsEvent.Builder().build())
            return false
        }

        // 2. Do the work in a threaded block.
        BranchScopes.appScope.launch(BranchScopes.backgroundDispatcher) {
            try {
                // We use this as a "chance to do work" trigger... So, let's seal the log!
                branchSearch.eventLogger.currentLog().seal()
                SessionFlusher.flush(branchSearch)
                // The bundle's scheduled queries run each hour; their pings become jobs.
                branchSearch.localInterface.rawSqlEvents.bundleUpdater.executeScheduledQueries()
                // Passes false because the next run comes from the new spec below, not from a
                // reschedule.
                finishJob(params, false)
                // Run again in one hour.
                val spec = JobSpec.ScheduledQueryJobSpec(3_600_000L)
                branchSearch.localInterface.branchServiceManager.scheduleJob(spec)
            } catch (e: Exception) {
                AnalyticsLog.log(tag + ".onStartJob", e)
                // On failure, ask for a reschedule so the hourly chain continues.
                finishJob(params, true)
            }
        }
        return true
    }

    override fun onStopBranchJob(params: JobParameters): Boolean {
        params.toString()
        return true
    }
}
