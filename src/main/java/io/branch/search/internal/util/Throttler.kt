/*
 * Runs submitted actions in the given scope, debounced so that a burst collapses to its newest
 * action. Actions start at least intervalMillis after the previous one finished. execute emits
 * into a shared flow, and its collector runs each surviving action and stamps lastRunTime.
 */
package io.branch.search.internal.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.runBlocking

internal class Throttler(
    capacity: Int,
    scope: CoroutineScope,
    private val intervalMillis: Long
) : ActionLimiter {

    /**
     * DROP_OLDEST keeps emit from suspending when the buffer is full, and kotlinx requires
     * capacity to be positive with this policy.
     */
    private val channel = MutableSharedFlow<() -> Unit>(
        extraBufferCapacity = capacity,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    private var lastRunTime: Long = 0

    private val job = ThrottlerFlow(
        channel.debounce { delayMillis() },
        this
    ).launchIn(scope)

    /**
     * With intervalMillis 1000, a last run 300 ms ago gives a 700 ms debounce and one 1500 ms ago
     * gives 0. While lastRunTime is still 0, the first action waits 0.
     */
    private fun delayMillis(): Long = (System.currentTimeMillis() - lastRunTime)
        .let { if (it < intervalMillis) intervalMillis - it else 0L }

    override fun execute(block: () -> Unit) {
        runBlocking {
            channel.emit(block)
        }
    }

    private class ThrottlerFlow(
        private val flow: Flow<() -> Unit>,
        private val owner: Throttler
    ): Flow<Unit> {
        override suspend fun collect(collector: FlowCollector<Unit>) {
            flow.collect(ThrottlerFlowCollector(collector, owner))
        }
    }

    private class ThrottlerFlowCollector(
        private val downStreamCollector: FlowCollector<Unit>,
        private val owner: Throttler
    ): FlowCollector<() -> Unit> {
        override suspend fun emit(value: () -> Unit) {
            value()
            owner.lastRunTime = System.currentTimeMillis()
            downStreamCollector.emit(UNIT)
        }
    }
}
