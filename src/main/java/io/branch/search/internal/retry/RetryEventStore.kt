/*
 * Keeps retry entries and their scheduled timestamps in memory, along with a replaceable list of
 * retry policies, all guarded by one reentrant lock. Entries start in state NEW, and later calls
 * change their state, counts and timestamps by id. The scheduled-entry query joins the timestamp
 * map with the entry list to pick the earliest pending entry. Clearing drops entries and
 * timestamps but keeps the id counter and the policies.
 */
package io.branch.search.internal.retry

import io.branch.search.internal.retry.model.EntryState
import io.branch.search.internal.retry.model.RetryPolicy
import io.branch.search.internal.retry.model.RetryPolicyTable
import io.branch.search.internal.retry.model.RetryRecord
import io.branch.search.internal.retry.model.RetryRecord.RetryEntry
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Implementation of DAO for in-memory event storage.
 */
internal class RetryEventStore(private val clock: () -> Long = { System.currentTimeMillis() }) : RetryEventDao {

    private var policies = RetryPolicyTable.getPolicies()
    private val events = mutableListOf<RetryRecord>()
    private val lock = ReentrantLock()
    // Maps entry id to its scheduled timestamp; it is written without checking that the id exists,
    // and entries without a timestamp are skipped by observeEvents.
    private var delays = mutableMapOf<Long, Long>()
    private var nextId = 0L

    override fun getStatus(url: String): RetryEntry {
        return lock.withLock {
            // Ids start at 1 because of the pre-increment and are not reset by reset(), so ids
            // stay unique across clears.
            RetryEntry(
                id = ++nextId,
                createTime = clock(),
                state = EntryState.NEW,
                url = url,
                crashCount = 0,
                failCount = 0
            ).also {
                events.add(it)
            }
        }
    }

    override fun insertEvents(vararg state: EntryState): List<RetryRecord> {
        return lock.withLock {
            events.filter { state.contains(it.state) }
        }
    }

    override fun updateEventState(id: Long, state: EntryState, crashCount: Int?, failCount: Int?) {
        lock.withLock {
            events.firstOrNull { it.id == id }?.let { existingEntry ->
                events.remove(existingEntry)
                // The entry is removed and re-added, so an updated entry moves to the end of the
                // list; null counts keep the old values.
                val updatedEntry = when (existingEntry) {
                    is RetryEntry -> existingEntry.copy(
                        state = state,
                        crashCount = crashCount ?: existingEntry.crashCount,
                        failCount = failCount ?: existingEntry.failCount
                    )
                    else -> throw NoWhenBranchMatchedException()
                }
                events.add(updatedEntry)
            } ?: throw RuntimeException("Event does not exists")
        }
    }

    override fun updateTimestamp(id: Long, timestamp: Long) {
        lock.withLock {
            delays[id] = timestamp
        }
    }

    override fun deleteOlderThan(id: Long) {
        lock.withLock {
            delays.remove(id)
            // This runs while the lock is already held and works because ReentrantLock lets the
            // same thread re-enter it in updateEventState. An unknown id throws after its
            // timestamp has already been removed.
            updateEventState(id, EntryState.DROPPED, null, null)
        }
    }

    override fun clearAll() {
        reset()
    }

    fun reset() {
        lock.withLock {
            delays.clear()
            events.clear()
        }
    }

    // Scheduled event with the earliest timestamp that is neither finished nor being processed.
    override fun observeEvents(): Pair<RetryRecord, Long>? {
        return lock.withLock {
            // Example: timestamps {1: 500, 2: 300} with entry 2 PROCESSING give entry 1 with 500.
            // Ids that have no entry are dropped, and among equal timestamps the first in map
            // insertion order wins.
            delays.toList().mapNotNull { pair ->
                events.firstOrNull { it.id == pair.first }?.let { it to pair.second }
            }.filterNot {
                it.first.state in listOf(EntryState.SUCCESS, EntryState.PROCESSING)
            }.minByOrNull { it.second }
        }
    }

    override fun getAllEvents(): List<RetryPolicy> {
        return lock.withLock {
            policies.toList()
        }
    }

    override fun deleteEvents(policies: List<RetryPolicy>) {
        lock.withLock {
            this.policies = policies
        }
    }

    fun getEventsWithDelay(): List<Pair<RetryRecord, Long>> {
        return lock.withLock {
            // Entries with no stored timestamp are reported with 0.
            events.map { it to (delays[it.id] ?: 0L) }
        }
    }
}
