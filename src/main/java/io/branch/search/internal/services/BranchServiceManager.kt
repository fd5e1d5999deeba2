package io.branch.search.internal.services

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.Context
import android.net.ConnectivityManager

/**
 * Schedules the library's jobs with the system [JobScheduler].
 */
internal class BranchServiceManager(private val context: Context) : CarouselItem {
    private val scheduler: JobScheduler
        get() = context.getSystemService(JobScheduler::class.java)

    /** Schedules [job] when [shouldSchedule], asked first, agrees. */
    fun schedule(job: JobSpec, shouldSchedule: BranchServiceManager.() -> Boolean = { true }) {
        if (shouldSchedule()) {
            scheduleJob(job)
        }
    }

    /** True while the device has no active network. */
    fun isOffline(): Boolean = context.getSystemService(ConnectivityManager::class.java)?.activeNetwork == null

    /** The job pending under [jobId], null when there is none. */
    fun scheduleJob(jobId: Int): JobInfo? = scheduler.getPendingJob(jobId)

    /** Schedules [job], replacing a pending job of the same id; the scheduler's result code. */
    fun scheduleJob(job: JobSpec): Int = scheduler.schedule(job.toJobInfo(context))
}
