/*
 * Retries click events held in a RetryEventDao on one background worker thread. scheduleClick
 * fetches a URL's record and passes it to RetryScheduleCalculator, whose result drops some stored
 * records and sets next run times on others. The worker loop takes the next record, pauses until
 * it is due, marks it PROCESSING and calls RetryAction, then records success or failure,
 * rescheduling on failure. enable and disable start and stop the worker under a shared lock, and
 * start turns records left in PROCESSING into failed crashes.
 */
package io.branch.search.internal.retry

import io.branch.search.internal.RetryConfig
import io.branch.search.internal.logger.api.BranchLogger
import io.branch.search.internal.retry.model.EntryState
import io.branch.search.internal.retry.model.RetryPolicy
import io.branch.search.internal.retry.model.RetryPriority
import io.branch.search.internal.retry.model.RetryRecord
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class RetryScheduler(
    private val retryStore:RetryEventDao,
    private val executeEvent: RetryAction,
    private val pause: (Long)->Unit = ::defaultPause,
    private val clock: ()-> Long = { System.currentTimeMillis() }) {

    // Thread running processLoop. startThread sets it, stopThread clears it, and interrupting it
    // cuts a pause short.
    private var worker: Thread? = null
    private val lock = ReentrantLock()
    // True while a worker loop should run; compareAndSet in startThread and stopThread lets only
    // one caller make each transition.
    private val running = AtomicBoolean(false)
    private val retryEnabled = AtomicBoolean(false)
    private val workerDone = lock.newCondition()
    // Last worker whose finally block ran. stopThread waits on workerDone until this matches the
    // worker it stopped, so a spurious wake-up does not end the wait early.
    private var finishedWorker: Thread? = null

    fun enable() = lock.withLock {
        retryEnabled.set(true)
        startThread()
    }

    fun start() {
        recoverProcessing()
    }

    private fun scheduleRetry(entry: RetryRecord) {
        // The calculator weighs the new entry against every stored event at the current time and
        // returns records to drop and new run times for the rest.
        applyRetryChanges(RetryScheduleCalculator.computeSchedule(listOf(entry), retryStore.getAllEvents(),clock.invoke()))

        lock.withLock {
            if (retryEnabled.get()) {
                startThread()
            }
        }

    }

    private fun applyRetryChanges(result:ScheduleResult) {
        result.drop.map{ it.id }.forEach {
            retryStore.deleteOlderThan(it)
        }
        result.scheduled.forEach {
            retryStore.updateTimestamp(
                it.entry.id,
                it.nextExecutionTime
            )
        }
    }

    fun scheduleClick(eventUrl: String) {
        try {
            val entry = retryStore.getStatus(eventUrl)
            BranchLogger.logInfo("Schedule add click $eventUrl as ${entry.id}")
            scheduleRetry(entry)
            // Interrupting the worker ends its current pause, so it re-reads the store and picks
            // up an entry that may now be due sooner.
            worker?.interrupt()
        }
        catch (t:Throwable) {
            // If the store fails, the click is sent once at once with a temporary entry of id 0
            // and empty callbacks, so its outcome is neither recorded nor retried.
            executeEvent.onRetry(
                RetryRecord.RetryEntry(0L, clock.invoke(), EntryState.NEW, eventUrl, 0, 0),
                {},
                {}
            )
            BranchLogger.logError(t)
        }
    }

    fun applyRetryConfig(retryConfig: RetryConfig) {
        // A null policy list changes nothing. Policies whose policyType matches no RetryPriority
        // name are skipped by mapNotNull, and the rest go to deleteEvents.
        retryConfig.retryPolicies?.let { policies ->
            retryStore.deleteEvents(
                policies.mapNotNull {  policy ->
                    RetryPriority.values().find { it.name == policy.policyType }?.let {
                        RetryPolicy(
                            policyType = it,
                            initialDelay =  policy.initialDelay,
                            maxDelay = policy.maxDelay
                        )
                    }
                }
            )
        }
    }

    fun disable() = lock.withLock {
        retryEnabled.set(false)
        stopThread()
    }


    private fun recoverProcessing() {
        try {
            // Records still in PROCESSING at start had their run cut short; each is marked FAIL
            // with crashCount raised by one, for example from 2 to 3.
            val crashedProcessing = retryStore.insertEvents(EntryState.PROCESSING)
            if (crashedProcessing.isNotEmpty()) {
                BranchLogger.logError("recovering after crash")
                crashedProcessing.forEach {
                    retryStore.updateEventState(
                        it.id,
                        EntryState.FAIL,
                        it.crashCount + 1,
                        null
                    )
                }
            }
        }
        catch (t: Throwable) {
            BranchLogger.logError(t)
            try {
                // If recovery itself fails, the whole store is cleared so no record stays in
                // PROCESSING, and a failure there is only logged.
                retryStore.clearAll()
            }
            catch (t: Throwable) {
                BranchLogger.logError(t)
            }
        }
    }

    private fun processLoop() {

        while(running.get()) {

            // stops the worker once there is nothing left to retry
            val next = lock.withLock {
                retryStore.observeEvents()
                    ?: run {
                        stopThread()
                        null
                    }
            }

            next?.let { (entry,nextExecutionTime) ->
                val time = clock.invoke()
                // Example: an entry due at 10500 read at clock 10000 gives 500, so the worker
                // pauses 500 ms and loops to read the store again instead of running the entry.
                val duration = nextExecutionTime - time
                if (duration > 0) {
                    pause(duration)
                }
                else {
                    BranchLogger.logInfo("Retrying click event with id ${entry.id}")
                    // Marked PROCESSING before the call, so if the process dies during onRetry,
                    // recoverProcessing on the next start counts it as a crash.
                    retryStore.updateEventState(
                        entry.id,
                        EntryState.PROCESSING,
                        null,
                        null
                    )
                    executeEvent.onRetry(entry , {
                        retryStore.updateEventState(
                            entry.id,
                            EntryState.SUCCESS,
                            null,
                            null
                        )
                    }) {
                        // A failure keeps crashCount, adds one to failCount and goes back through
                        // scheduleRetry to get a next run time or be dropped.
                        retryStore.updateEventState(
                            entry.id,
                            EntryState.FAIL,
                            entry.crashCount,
                            entry.failCount + 1
                        )
                        scheduleRetry(entry)
                        worker?.interrupt()
                    }
                }
            }
        }
    }

    private fun startThread() {
        if (running.compareAndSet(false,true)) {
            // Waits for the previous worker thread to end before a new one starts, so the old and
            // new loops do not overlap.
            worker?.join()
            Thread {
                try {
                    processLoop()
                } finally {
                    // Runs however processLoop exits, recording this thread and waking any
                    // stopThread waiting on workerDone.
                    lock.withLock {
                        finishedWorker = Thread.currentThread()
                        workerDone.signalAll()
                    }
                }
            }.also {
                it.start()
                worker = it
            }
        }
    }
    private fun stopThread() {
        // Only the caller that flips running to false stops the worker. An interrupt during the
        // wait or join is ignored. Waiting on the condition releases the lock for the worker.
        if (running.compareAndSet(true,false)) {
            val w = worker
            w?.interrupt()
            try {
                if (w !== Thread.currentThread()) {
                    while (w != null && finishedWorker !== w) workerDone.await()
                }
                w?.join()
            }
            catch (_:InterruptedException) {}
            worker = null
        }
    }
}

/**
 * Sleeps for [millis]; an interrupt, sent when a new event is scheduled, ends the pause early.
 */
private fun defaultPause(millis: Long) {
    // Catching InterruptedException also clears the thread's interrupt status, so the next pause
    // sleeps normally.
    try {
        Thread.sleep(millis)
    } catch (_: InterruptedException) {
    }
}
