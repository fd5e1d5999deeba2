package io.branch.search.internal.services

import android.app.job.JobScheduler
import android.os.Looper
import apiserver.ApiServer
import io.branch.search.internal.pendingJobParameters
import io.branch.search.internal.rawsqlite.BundleUpdateService
import io.branch.search.internal.startLibrary
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The hourly scheduled-query job runs the bundle's scheduled queries and schedules its next run;
 * the ping job that a query's row became sends its parameters to the API server's ping endpoint.
 */
@RunWith(RobolectricTestRunner::class)
class ScheduledServicesTest {

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun scheduledQueryAndPingJobsRun() {
        val server = ApiServer().start()
        startLibrary(server)
        val scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler::class.java)!!
        val pings = { scheduler.allPendingJobs.filter { it.service.className == PingService::class.java.name } }
        val bundle = Robolectric.buildService(BundleUpdateService::class.java).create().get()
        assertTrue(bundle.onStartJob(pendingJobParameters(BundleUpdateService::class.java)))
        // No advertising id here: the job starts once its 5 s wait for one has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        // The first bundle from the server runs its scheduled queries once.
        idleUntil { pings().isNotEmpty() }
        pings().forEach { scheduler.cancel(it.id) }

        val queries = Robolectric.buildService(ScheduledQueryService::class.java).create().get()
        assertTrue(queries.onStartJob(pendingJobParameters(ScheduledQueryService::class.java)))
        idleUntil { shadowOf(queries).isJobFinished && scheduler.getPendingJob(WorkerType.SCHEDULED_QUERIES.id) != null }
        assertFalse(shadowOf(queries).isRescheduleNeeded)
        assertEquals(3_600_000L, scheduler.getPendingJob(WorkerType.SCHEDULED_QUERIES.id)!!.minLatencyMillis)

        val ping = Robolectric.buildService(PingService::class.java).create().get()
        assertTrue(ping.onStartJob(pendingJobParameters(PingService::class.java)))
        idleUntil { shadowOf(ping).isJobFinished }
        server.stop()
        assertFalse(shadowOf(ping).isRescheduleNeeded)
        assertEquals("GET /v1/ping?kind=daily&count=4", server.requests().last())
    }
}
