/*
 * Reads a scheduler's pending jobs and returns an empty list instead of null.
 */
package io.branch.search.internal.util

import android.app.job.JobInfo
import android.app.job.JobScheduler

internal object JobSchedulerUtils {
    @JvmStatic
    fun getPendingJobs(scheduler: JobScheduler): List<JobInfo> {
        if (scheduler.allPendingJobs == null) {
            return emptyList()
        }
        return scheduler.allPendingJobs
    }
}
