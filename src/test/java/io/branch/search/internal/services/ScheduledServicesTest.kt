package io.branch.search.internal.services

import android.os.Looper
import apiserver.ApiServer
import io.branch.search.internal.pendingJobParameters
import io.branch.search.internal.rawsqlite.AggregateAnalyticsQueryResult
import io.branch.search.internal.startLibrary
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The hourly scheduled-query job does its work and schedules its next run; a ping job that an
 * aggregate query scheduled sends its parameters to the API server's ping endpoint.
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
        val core = startLibrary(server)

        val queries = Robolectric.buildService(ScheduledQueryService::class.java).create().get()
        assertTrue(queries.onStartJob(pendingJobParameters(ScheduledQueryService::class.java)))
        idleUntil { shadowOf(queries).isJobFinished }
        assertFalse(shadowOf(queries).isRescheduleNeeded)
        val next = core.localInterface.branchServiceManager.scheduleJob(WorkerType.SCHEDULED_QUERIES.id)!!
        assertEquals(3_600_000L, next.minLatencyMillis)

        core.localInterface.branchServiceManager.schedule(JobSpec.PingJobSpec(41,
            AggregateAnalyticsQueryResult("kind=daily&count=3", 9, 0, 0, 60_000, null, null, null, null, null, null, null, null)))
        val ping = Robolectric.buildService(PingService::class.java).create().get()
        assertTrue(ping.onStartJob(pendingJobParameters(PingService::class.java)))
        idleUntil { shadowOf(ping).isJobFinished }
        server.stop()
        assertFalse(shadowOf(ping).isRescheduleNeeded)
        assertEquals(listOf("GET /v1/ping?kind=daily&count=3"), server.requests())
    }
}
