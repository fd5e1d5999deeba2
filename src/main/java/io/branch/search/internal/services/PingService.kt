package io.branch.search.internal.services

import android.app.job.JobParameters
import io.branch.search.internal.BranchSearchCore
import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.api.BranchLogger
import io.branch.search.internal.util.AppContextHelper
import io.branch.search.internal.util.BranchScopes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The service/worker responsible for sending ping requests to the backend.
 */
internal class PingService : BranchJobService() {

    companion object {
        internal const val PING_STRING = "PING_PARAMS"
        internal const val QUERY_ID = "QUERY_ID"
        internal const val SCHEDULE_TIMESTAMP = "AA_PING_SCHEDULING_TIMESTAMP"
    }

    /**
     * Sends the ping request to the backend.
     *
     * @return true while the ping runs in the background, false if the job has no ping params.
     */
    override fun onStartBranchJob(params: JobParameters): Boolean {
        BranchLogger.logInfo(LogCategory.ScheduledJobRuns, "Starting PingService on ${AppContextHelper(applicationContext).getCurrentProcessName()}")

        // 1. Grab a reusable instance.
        val search = BranchSearchCore.instance
        if (search == null) {
            // No instance yet: finish and ask for a reschedule.
            finishJob(params, true)
            return true
        }

        // 2. Do the work in a threaded block.
        val pingString = params.extras.getString(PING_STRING) ?: return false
        BranchScopes.appScope.launch(Dispatchers.IO) {
            // 3. Reschedule unless the ping succeeded.
            var needsRescheduling = true
            try {
                val result = search.cacheInterface.ping(pingString)
                needsRescheduling = !result.isSuccess
            } catch (ignored: Exception) {
                // If it didn't work, it's OK. It will be rescheduled based on params.
            }
            finishJob(params, needsRescheduling)
        }

        // True keeps the job open until finishJob runs inside the coroutine.
        return true
    }

    override fun onStopBranchJob(params: JobParameters) = true
}
