/*
 * The send function wraps a value as an update, and collectors launched in the supplied scope run
 * their block for each update they see. Close cancels every job that collect has started.
 */
package io.branch.search.internal

import java.io.Closeable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * An [UpdateQueue] keeps the latest [QueueState] in a state flow.
 * Each collector is invoked with the status of every [QueueState.Update] it observes.
 */
class UpdateQueue(private val scope: CoroutineScope) : Closeable {

    private val channel = MutableStateFlow<QueueState>(QueueState.IdleState())
    var jobs = mutableListOf<Job>()

    fun send(value: Any?) {
        // A state flow skips values equal to the current one, and the update is a data class.
        // Sending a value equal to the current one therefore does not run collectors again.
        channel.value = QueueState.Update(value)
    }

    fun collect(block: (Any?) -> Unit): Job {
        val job = channel
                .onEach { state ->
                        if (state is QueueState.Update) {
                            // The initial idle state is skipped, so a new collector runs first on
                            // whatever update is current when it starts.
                            block.invoke(state.status)
                        }
                    }
            .launchIn(scope)
        jobs.add(job)
        return job
    }

    fun getCurrent(): Any? {
        return when(val state = channel.value) {
            is QueueState.IdleState -> null
            is QueueState.Update -> state.status
        }
    }

    sealed class QueueState {
        class IdleState: QueueState()
        data class Update(val status: Any?): QueueState()
    }

    override fun close() {
        jobs.forEach { it.cancel() }
    }

}
