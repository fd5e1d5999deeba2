package io.branch.search.internal.util

import androidx.core.os.CancellationSignal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Runs a block with a cancellation signal that is cancelled once the delay has passed,
 * unless the block has returned before.
 */
internal object DelayedExecutor {

    fun runAfterDelay(
        delay: Long,
        block: (CancellationSignal) -> Unit
    ) {
        val future = CancellationSignal()
        var job: Job? = null
        try {
            job = (BranchScopes.appScope.launch(Dispatchers.Default) {
                delay(delay)
                future.cancel()
            })
            // block runs on the calling thread. The future completes after delay only while block
            // is still running.
            block.invoke(future)
        } finally {
            // Runs even if block throws.
            job?.cancel()
        }
    }
}
