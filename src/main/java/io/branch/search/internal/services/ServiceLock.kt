package io.branch.search.internal.services

import analytics.bridge.JobPolicy
import android.app.job.JobScheduler
import io.branch.search.internal.BranchSearchCore
import io.branch.search.internal.offlinemode.DeferralMode
import io.branch.search.internal.offlinemode.DeferralModeListener
import io.branch.search.internal.offlinemode.OfflineModeManager
import java.util.concurrent.locks.ReentrantLock

/**
 * The services of [core], whose jobs run one at a time under [lock] (see LockedBlockRunner). Its
 * offline mode follows the battery and screen state: each change of mode reschedules the
 * library's pending jobs, deferred while offline and back to their own timing when online.
 */
internal class ServiceLock(val core: BranchSearchCore, val lock: ReentrantLock) : ServicesImpl(), DeferralModeListener {
    private val jobs = JobSchedulerStore(core.context, lock)

    init {
        OfflineModeManager(core.context, JobPolicy.DISCRETE_JOB, { core.sessionStatus }).registerStateListener(this, false)
    }

    override fun onDeferralModeChanged(mode: DeferralMode) = LockedBlockRunner(lock).onResult {
        val scheduler = core.context.getSystemService(JobScheduler::class.java)!!
        // Only the jobs a JobSpec built carry the extras that rescheduleJob reads back.
        jobs.getAllJobs().filter { it.extras.getExpectedStartTime() != 0L }
            .forEach { scheduler.schedule(JobSpec.rescheduleJob(it, mode)) }
    }
}
