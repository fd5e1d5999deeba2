package io.branch.search.internal.services

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.Context
import io.branch.search.internal.util.JobSchedulerUtils
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Obtain job info from the system.
 */
internal class JobSchedulerStore(context: Context, private val lock: ReentrantLock) : JobStore {

    private val scheduler = context.getSystemService(JobScheduler::class.java)!!

    /**
     * Because the lock is reentrant, the ping-job queries below can call this while they already
     * hold it.
     */
    fun getAllJobs() = lock.withLock { JobSchedulerUtils.getPendingJobs(scheduler) }

    override fun getPendingJob(jobId: Int): JobInfo? = lock.withLock { scheduler.getPendingJob(jobId) }

    /**
     * Get _all_ the old ping jobs. This means all the jobs who have the service name as our own ping service but also do
     * not have any time of ping scheduling timestamp on them.
     */
    override fun getLegacyPingJobs(): List<JobInfo> = lock.withLock {
        return getAllJobs()
            .filter { it.service.className == PingService::class.java.name }
            .filter { !it.extras.containsKey("AA_PING_SCHEDULING_TIMESTAMP") }
    }

    /**
     * Get a list of the jobs that have a timestamped ping scheduling.
     */
    override fun getPingJobsWithTimestamp(): MutableList<JobInfo> = lock.withLock {
        // Unlike the legacy query, this does not check the service class, so any job carrying the
        // timestamp extra is returned.
        return getAllJobs()
            .filter { it.extras.containsKey("AA_PING_SCHEDULING_TIMESTAMP") }
            .toMutableList()
    }
}
