/*
 * Runs submitted actions on the given scope after a quiet period: debounce lets an action through
 * only when no newer one arrives within timeoutMillis.
 */
package io.branch.search.internal.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

internal class DebounceLimiter(
    capacity: Int,
    scope: CoroutineScope,
    timeoutMillis: Long
) : ActionLimiter {

    private val channel = MutableSharedFlow<() -> Unit>(capacity, 1, BufferOverflow.DROP_OLDEST)

    private val flow: Job =
        channel.debounce(timeoutMillis).map { action -> action() }.launchIn(scope)

    override fun execute(action: () -> Unit) {
        // For example, with a 100 ms timeout, actions submitted at 0 and 50 ms lead to only the
        // second one running, near 150 ms.
        runBlocking { channel.emit(action) }
    }
}
