package io.branch.search.internal.doctor

import kotlinx.coroutines.delay

internal suspend fun <T : Any> retry(task: () -> T?, times: Int): T? =
    retryUntilNonNull(task, times)

private suspend fun <T : Any> retryUntilNonNull(task: () -> T?, times: Int): T? {
    // Polls every 500 ms until the task yields a value or the time budget is spent
    var result = task.invoke()
    var currentAttempt = 0
    // times is a budget in milliseconds, not a count. With 2000 there are 4 retries after the
    // first call (5 calls). With 0 or less there is a single call.
    while (currentAttempt < times && result == null) {
        delay(500)
        currentAttempt += 500
        result = task.invoke()
    }
    return result
}
