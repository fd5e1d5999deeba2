/*
 * Hook called to retry one stored record, handed a success task and a failure task for the
 * outcome.
 */
package io.branch.search.internal.retry;

import io.branch.search.internal.retry.model.RetryRecord;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface RetryAction {
    void onRetry(RetryRecord retryEntry, Function0<Unit> successTask, Function0<Unit> failureTask);
}
