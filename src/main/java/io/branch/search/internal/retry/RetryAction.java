package io.branch.search.internal.retry;

import io.branch.search.internal.retry.model.RetryEntry;

public interface RetryAction {
    /**
     * The implementation is given the entry plus a success task and a failure task for reporting
     * the outcome of the retry.
     */
    void onRetry(RetryEntry retryEntry, tc.a successTask, tc.a failureTask);
}
