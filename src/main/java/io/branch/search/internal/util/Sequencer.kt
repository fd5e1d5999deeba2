package io.branch.search.internal.util

import io.branch.search.internal.logger.api.BranchLogger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex

/**
 * A [Sequencer] allows for named non-blocking action queuing.
 */
internal class Sequencer(
    val name: String,
    private val scope: CoroutineScope = BranchScopes.appScope,
    capacity: Int = 100
) {
    companion object {
        val TAG = Sequencer::class.simpleName!!
    }

    private val mutex = Mutex()
    private var active = true

    /**
     * With the default suspend policy, tryEmit returns false instead of waiting once capacity
     * actions are buffered.
     */
    private val channel = MutableSharedFlow<() -> Unit>(extraBufferCapacity = capacity)
    /**
     * Collection starts on construction, so actions run one at a time, in emission order, inside
     * scope.
     */
    private val job = SequencerFlow(channel, this).launchIn(scope)

    /**
     * Passes an action to be executed in the sequence.
     *
     * @param block the block of code to be executed
     * @return true if the block was successfully added to the sequence, false if the sequencer
     * is no longer active or has reached capacity.
     */
    fun execute(block: () -> Unit): Boolean {
        // The caller blocks only while it holds the lock. The action itself runs later in scope.
        // The mutex makes the active check and the emit one step for concurrent callers.
        return runBlocking {
            mutex.lock()

            return@runBlocking try {
                if (!active) {
                    false
                } else {
                    channel.tryEmit { block() }
                }
            } finally {
                mutex.unlock()
            }
        }
    }

    fun isActive() = active

    /**
     * If the sequencer is garbage collected while still active, its collector is cancelled so it
     * stops holding the scope.
     */
    protected fun finalize() {
        if (active) {
            BranchLogger.logDebug(TAG) {
                "Failed to release Sequencer $name"
            }
            job.cancel()
        }
    }

    private class SequencerFlow(
        private val flow: Flow<() -> Unit>,
        private val owner: Sequencer
    ): Flow<Unit?> {
        override suspend fun collect(collector: FlowCollector<Unit?>) {
            flow.collect(SequencerFlowCollector(collector, owner))
        }
    }

    private class SequencerFlowCollector(
        private val downStreamCollector: FlowCollector<Unit?>,
        private val owner: Sequencer
    ): FlowCollector<() -> Unit> {
        override suspend fun emit(value: () -> Unit) {
            val result: Unit? = try {
                value()
            } catch (e: Throwable) {
                // Cancellation is rethrown so cancelling the scope ends collection instead of
                // being treated as a failed action.
                if (e is CancellationException) throw e
                // Failures go to the scope's exception handler, if any, so the sequence keeps running.
                try {
                    owner.scope.coroutineContext[CoroutineExceptionHandler]
                        ?.handleException(owner.scope.coroutineContext, e)
                } catch (handlerError: Throwable) {
                    Unit
                }
            }
            // result is null when the action threw. Downstream still gets exactly one value per
            // action.
            downStreamCollector.emit(result)
        }
    }
}
