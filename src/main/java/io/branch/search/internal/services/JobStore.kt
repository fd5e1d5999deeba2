package io.branch.search.internal.services

import android.app.job.JobInfo

/**
 * The jobs the system holds for the library.
 */
internal interface JobStore {
    fun getPendingJob(jobId: Int): JobInfo?

    fun getLegacyPingJobs(): List<JobInfo>

    fun getPingJobsWithTimestamp(): MutableList<JobInfo>
}
