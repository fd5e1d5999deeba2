/*
 * These tests drive a RetryScheduler over a RetryStoreFacade whose event store reads its time from
 * the local `now`, and the scheduler is given one lambda that adds its argument to `now` and
 * another that reads it, so time moves only when the scheduler asks. The first test makes the
 * first send fail and the second succeed, then checks the send count and the stored success. The
 * second test holds a failing send until disable has started on its own thread and checks that
 * disable returns.
 */
package io.branch.search.internal.retry

import com.google.common.util.concurrent.Uninterruptibles
import io.branch.search.internal.health.StorageHealth
import io.branch.search.internal.retry.model.EntryState
import io.branch.search.internal.retry.model.RetryRecord
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * A click whose sending fails is kept in the retry store and sent again until it succeeds.
 */
@RunWith(RobolectricTestRunner::class)
class RetrySchedulerTest {

    @Test
    fun failedClickIsSentAgainUntilItSucceeds() {
        var now = 1_000L
        val store = store { now }
        val sent = Collections.synchronizedList(mutableListOf<String>())
        val succeeded = CountDownLatch(1)
        // The action fails only when the list holds exactly one url after adding, so the first
        // attempt fails and every later one succeeds, and the latch opens on the first success.
        val action = RetryAction { entry, onSuccess, onFailure ->
            sent += (entry as RetryRecord.RetryEntry).url
            if (sent.size == 1) {
                onFailure.invoke()
            } else {
                onSuccess.invoke()
                succeeded.countDown()
            }
        }
        val scheduler = RetryScheduler(store, action, { now += it }, { now })
        scheduler.start()
        scheduler.enable()

        scheduler.scheduleClick("http://127.0.0.1/v1/click?pkg=org.example.notes")

        // Waits up to 10 s for the retried send. Exactly two sends are expected, one failure and
        // one success, and the store returns a single entry for EntryState.SUCCESS.
        assertTrue(succeeded.await(10, TimeUnit.SECONDS))
        scheduler.disable()
        assertEquals(2, sent.size)
        assertEquals(1, store.insertEvents(EntryState.SUCCESS).size)
    }

    @Test
    fun disableEndsWhileAFailedClickIsBeingReported() {
        var now = 1_000L
        val store = store { now }
        val sending = CountDownLatch(1)
        val disabling = CountDownLatch(1)
        // The send fails once disable has begun.
        val action = RetryAction { _, _, onFailure ->
            sending.countDown()
            // Guava's uninterruptible wait keeps waiting even if the sending thread is
            // interrupted, so the failure is reported only after the test releases `disabling`.
            Uninterruptibles.awaitUninterruptibly(disabling)
            onFailure.invoke()
        }
        val scheduler = RetryScheduler(store, action, { now += it }, { now })
        scheduler.enable()
        scheduler.scheduleClick("http://127.0.0.1/v1/click?pkg=org.example.notes")
        assertTrue(sending.await(10, TimeUnit.SECONDS))

        // The thread is a daemon so that a hung disable cannot keep the JVM alive. The 300 ms
        // sleep lets disable begin before the failure is released, and join waits at most 10 s
        // before checking that the thread has ended.
        val disable = Thread { scheduler.disable() }.apply { isDaemon = true; start() }
        Thread.sleep(300)
        disabling.countDown()
        disable.join(10_000)
        assertFalse("disable hangs", disable.isAlive)
    }

    /**
     * Each call builds a fresh facade from the shared storage monitor, a RetryStore on the test
     * application and an event store that reads `clock`.
     */
    private fun store(clock: () -> Long) = RetryStoreFacade(
        StorageHealth.monitor,
        RetryStore(RuntimeEnvironment.getApplication()),
        RetryEventStore { clock() }
    )
}
