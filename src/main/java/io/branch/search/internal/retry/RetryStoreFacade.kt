package io.branch.search.internal.retry

import io.branch.search.internal.health.HealthCallback
import io.branch.search.internal.health.HealthMonitor
import io.branch.search.internal.health.runWithDiskFullFallback
import io.branch.search.internal.logger.api.BranchLogger
import io.branch.search.internal.retry.model.EntryState
import io.branch.search.internal.retry.model.RetryPolicy
import io.branch.search.internal.retry.model.RetryRecord
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Each RetryEventDao call goes through storageMonitor, with action using retryStoreDB and
 * onFallback using inMemoryRetryStore. onUpdate later copies fallback data into the database.
 */
internal class RetryStoreFacade(
    private val storageMonitor: HealthMonitor,
    private val retryStoreDB: RetryStore, // The main, persistent storage
    private val inMemoryRetryStore: RetryEventStore // The fallback, in-memory storage
) : RetryEventDao, HealthCallback {

    // Flag to indicate that policies need to be flushed to the database.
    // Set when policies were written to the in-memory store instead of the database.
    private var policiesPending: AtomicBoolean = AtomicBoolean(false)

    /**
     * Runs after policiesPending is initialized, so a callback arriving during registration can
     * read the flag. Keep property declarations above this block.
     */
    init {
        // Register this class as a listener with the storage monitor.
        storageMonitor.addListener(this)
    }

    /**
     * Listener callback from storageMonitor that copies fallback data into retryStoreDB.
     */
    override fun onUpdate() {
        // Sync the data held in memory to the database.
        BranchLogger.logInfo("Flushing inmemory retry storage")
        try {
            // If policies were stored in memory, write them to the database.
            if (policiesPending.get()) {
                BranchLogger.logInfo("Flushing retry policies")
                val retryEventsEntities = inMemoryRetryStore.getAllEvents()
                retryStoreDB.deleteEvents(retryEventsEntities)
            }

            // Retrieve the retry events from the in-memory store.
            val inMemoryEvents: List<Pair<RetryRecord, Long>> = inMemoryRetryStore.getEventsWithDelay()
            BranchLogger.logInfo("Flushing inmemory entries(count = ${inMemoryEvents.size})")

            // Insert these events into the main database.
            retryStoreDB.insertEntries(inMemoryEvents)
        } catch (e: Throwable) {
            BranchLogger.logError("Flush exception ", e)
        }
    }

    /**
     * Only this fallback raises policiesPending, so onUpdate replays in-memory policies only after
     * this path was taken.
     */
    override fun deleteEvents(policies: List<RetryPolicy>) {
        storageMonitor.runWithDiskFullFallback(
            action = {
                // --- Optimistic Path ---
                retryStoreDB.deleteEvents(policies)
            },
            onFallback = {
                // --- Fallback Path ---
                policiesPending.set(true)
                inMemoryRetryStore.deleteEvents(policies)
            }
        )
    }

    /**
     * The store is chosen once per call, and the returned observation keeps reading from that
     * store.
     */
    override fun observeEvents() =
        storageMonitor.runWithDiskFullFallback(
            action = {
                // --- Optimistic Path ---
                retryStoreDB.observeEvents()
            },
            onFallback = {
                // --- Fallback Path ---
                inMemoryRetryStore.observeEvents()
            }
        )

    override fun getStatus(url: String): RetryRecord.RetryEntry? {
        return storageMonitor.runWithDiskFullFallback(
            action = {
                // --- Optimistic Path ---
                retryStoreDB.getStatus(url)
            },
            onFallback = {
                // --- Fallback Path ---
                inMemoryRetryStore.getStatus(url)
            }
        )
    }

    override fun insertEvents(vararg state: EntryState): List<RetryRecord> {
        return storageMonitor.runWithDiskFullFallback(
            action = {
                // --- Optimistic Path ---
                retryStoreDB.insertEvents(*state)
            },
            onFallback = {
                // --- Fallback Path ---
                inMemoryRetryStore.insertEvents(*state)
            }
        )
    }

    /**
     * Fallback changes here leave policiesPending alone. onUpdate carries in-memory entries over
     * only as far as getEventsWithDelay() returns them.
     */
    override fun updateEventState(
        id: Long,
        state: EntryState,
        failCount: Int?,
        crashCount: Int?
    ) {
        storageMonitor.runWithDiskFullFallback(
            action = {
                // --- Optimistic Path ---
                retryStoreDB.updateEventState(id, state, failCount, crashCount)
            },
            onFallback = {
                // --- Fallback Path ---
                inMemoryRetryStore.updateEventState(id, state, failCount, crashCount)
            }
        )
    }

    override fun updateTimestamp(id: Long, newTimestamp: Long) {
        storageMonitor.runWithDiskFullFallback(
            action = {
                // --- Optimistic Path ---
                retryStoreDB.updateTimestamp(id, newTimestamp)
            },
            onFallback = {
                // --- Fallback Path ---
                inMemoryRetryStore.updateTimestamp(id, newTimestamp)
            }
        )
    }

    override fun deleteOlderThan(cutoffTime: Long) {
        storageMonitor.runWithDiskFullFallback(
            action = {
                // --- Optimistic Path ---
                retryStoreDB.deleteOlderThan(cutoffTime)
            },
            onFallback = {
                // --- Fallback Path ---
                inMemoryRetryStore.deleteOlderThan(cutoffTime)
            }
        )
    }

    override fun clearAll() {
        storageMonitor.runWithDiskFullFallback(
            action = {
                // --- Optimistic Path ---
                retryStoreDB.clearAll()
            },
            onFallback = {
                // --- Fallback Path ---
                inMemoryRetryStore.clearAll()
            }
        )
    }

    override fun getAllEvents(): List<RetryPolicy> {
        return storageMonitor.runWithDiskFullFallback(
            action = {
                // --- Optimistic Path ---
                retryStoreDB.getAllEvents()
            },
            onFallback = {
                // --- Fallback Path ---
                inMemoryRetryStore.getAllEvents()
            }
        )
    }
}
