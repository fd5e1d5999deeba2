/*
 * Starts the library against a loopback server so that its jobs are scheduled. It then follows the
 * SCHEDULED_QUERIES job through screen broadcasts, with PowerManager's interactive flag set to
 * match each one. A second test, without the library, builds a ping job from an analytics row and
 * reschedules it in Online mode. It checks that the job's charging, deadline and persistence
 * settings carry over.
 */
package io.branch.search.internal.offlinemode

import android.app.job.JobScheduler
import android.content.Intent
import android.os.Looper
import android.os.PowerManager
import apiserver.ApiServer
import io.branch.search.internal.rawsqlite.AggregateAnalyticsQueryResult
import io.branch.search.internal.services.JobSpec
import io.branch.search.internal.services.WorkerType
import io.branch.search.internal.services.isDeferred
import io.branch.search.internal.startLibrary
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Off the charger, the started library defers its pending jobs when the screen goes off (by the
 * remote offline session limit) and gives them back their own timing when it comes on again.
 */
@RunWith(RobolectricTestRunner::class)
class OfflineModeManagerTest {

    @Test
    fun screenOffDefersTheLibraryJobsAndScreenOnRestoresThem() {
        val context = RuntimeEnvironment.getApplication()
        val power = shadowOf(context.getSystemService(PowerManager::class.java))
        val server = ApiServer().start()
        startLibrary(server)
        server.stop()
        val scheduler = context.getSystemService(JobScheduler::class.java)!!
        // A lambda, so each check reads the pending job as it stands after the latest reschedule.
        val hourly = { scheduler.getPendingJob(WorkerType.SCHEDULED_QUERIES.id)!! }
        assertFalse(hourly().isDeferred())

        power.setIsInteractive(false)
        context.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(hourly().isDeferred())
        // Deferred, the job waits at least one day.
        assertEquals(TimeUnit.DAYS.toMillis(1), hourly().minLatencyMillis)

        power.setIsInteractive(true)
        context.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        // Screen-on is debounced for 10 s.
        val end = System.currentTimeMillis() + 15_000
        // Polls for up to 15 s, 5 s past the debounce, while running the looper.
        while (hourly().isDeferred() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertFalse(hourly().isDeferred())
        // Only a range is checked, from 1 ms up to one hour, because the restored latency depends
        // on the time already passed.
        assertTrue(hourly().minLatencyMillis in 1..3_600_000L)
    }

    @Test
    fun onlineRescheduleKeepsAPingJobsChargingDeadlineAndPersistence() {
        val context = RuntimeEnvironment.getApplication()
        val row = AggregateAnalyticsQueryResult("kind=daily", 1, 0L, 60_000L, 600_000L,
            null, null, null, null, null, true, null, null)
        val job = JobSpec.rescheduleJob(JobSpec.PingJobSpec(7, row).toJobInfo(context), DeferralMode.Online())
        assertTrue(job.isRequireCharging)
        // The row's last long, 600_000, comes back as the rescheduled job's maximum execution
        // delay.
        assertEquals(600_000L, job.maxExecutionDelayMillis)
        assertTrue(job.isPersisted)
    }
}
