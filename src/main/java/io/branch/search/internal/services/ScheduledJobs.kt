package io.branch.search.internal.services

import android.app.job.JobParameters

/** What the library's job services ask about the job the system hands them. */
internal object ScheduledJobs {
    /** A job scheduled by an older version: it carries none of the extras JobSpec writes. */
    @JvmStatic
    fun isOldJob(params: JobParameters): Boolean = params.extras.getExpectedStartTime() == 0L
}
