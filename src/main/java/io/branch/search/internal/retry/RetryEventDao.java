/*
 * Storage contract for retry events: a status lookup by URL, inserting records built from entry
 * states, timestamp and state updates, deletion by age or by policy list, clearing, and reading
 * events back. DefaultImpls holds the static helper that Kotlin's default-argument calling
 * convention uses when a caller omits the optional arguments of updateEventState.
 */
package io.branch.search.internal.retry;

import io.branch.search.internal.retry.model.EntryState;
import io.branch.search.internal.retry.model.RetryPolicy;
import io.branch.search.internal.retry.model.RetryRecord;

import kotlin.Pair;

import java.util.List;

public interface RetryEventDao {
    RetryRecord.RetryEntry getStatus(String url);

    List<RetryRecord> insertEvents(EntryState... states);

    void clearAll();

    void deleteOlderThan(long olderThan);

    void updateTimestamp(long eventId, long time);

    void updateEventState(long eventId, EntryState entryState, Integer retries, Integer code);

    void deleteEvents(List<RetryPolicy> policies);

    Pair<RetryRecord, Long> observeEvents();

    List<RetryPolicy> getAllEvents();

    abstract class DefaultImpls {
        // Fills in null for the last two arguments when the caller left them out.
        public static void updateEventState$default(RetryEventDao dao, long eventId, EntryState entryState,
                Integer retries, Integer code, int mask, Object marker) {
            // A non-null marker signals a super call that carries default arguments, which this
            // helper cannot serve, so it throws instead of dispatching.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: updateEventState");
            }
            // Bit 4 of the mask drops retries and bit 8 drops code: mask 12 passes null for both,
            // mask 4 keeps code, and mask 0 forwards both values unchanged.
            dao.updateEventState(eventId, entryState, (mask & 4) != 0 ? null : retries, (mask & 8) != 0 ? null : code);
        }
    }
}
