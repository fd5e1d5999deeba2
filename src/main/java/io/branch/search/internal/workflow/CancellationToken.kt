/*
 * Holds a one-way cancel flag plus listeners that run when the flag flips, or at once if added
 * afterwards. ensureActive lets workflow code throw CancellationException at its check points.
 */
package io.branch.search.internal.workflow

import app.workflow.WorkflowController
import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean

internal class CancellationToken : WorkflowController {
    private val listeners = Collections.synchronizedList(mutableListOf<() -> Unit>())
    private val canceled = AtomicBoolean(false)

    override fun addListener(listener: () -> Unit) {
        listeners.add(listener)
        if (canceled.get()) {
            listener()
        }
    }

    override fun ensureActive() {
        if (canceled.get()) {
            throw CancellationException()
        }
    }

    fun isCanceled(): Boolean {
        return canceled.get()
    }

    fun cancel() {
        // compareAndSet lets only the first cancel call run listeners; the list is copied under
        // its lock so listeners run outside it.
        if (canceled.compareAndSet(false, true)) {
            for (listener in synchronized(listeners) { listeners.toList() }) {
                listener.invoke()
            }
        }
    }
}
