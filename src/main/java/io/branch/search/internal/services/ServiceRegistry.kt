package io.branch.search.internal.services

import io.branch.search.internal.BranchSearchCore

/**
 * Registers the library's periodic jobs with the system JobScheduler.
 */
internal object ServiceRegistry {
    /** Starts the hourly scheduled query chain (ScheduledQueryService) unless its job is pending. */
    @JvmStatic
    fun register(core: BranchSearchCore) {
        val jobs = BranchServiceManager(core.context)
        if (jobs.scheduleJob(WorkerType.SCHEDULED_QUERIES.id) == null) {
            jobs.scheduleJob(JobSpec.ScheduledQueryJobSpec(3_600_000L))
        }
    }
}
