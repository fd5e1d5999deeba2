/*
 * Suspends the caller until every string in the receiver list has been processed by its own task
 * on the shared task runner's executor, then yields the results as a list.
 */
package app.legacy

import app.crashlog.CountedItem
import app.crashlog.Defaults
import app.crashlog.StackTracePrinter
import app.flags.ParallelTask
import app.flow.internal.WorkflowAction
import app.query.ParallelQueryInfo
import search.suggest.RequestData
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.suspendCancellableCoroutine

// Submits one task per item to the shared executor; the tasks resume the continuation once all have finished.
suspend fun ArrayList<String>.parallelQuery(database: WorkflowAction, requestData: RequestData, sourceName: String) =
    suspendCancellableCoroutine<List<Any?>> {
        val gutil = Defaults.taskRunner
        val container = ParallelQueryInfo(database, requestData, sourceName, 2)
        val remaining = size
        // Shared state that all tasks receive, starting with a count equal to the number of items.
        val results = AtomicReference(CountedItem(null, remaining))
        // An empty list starts no tasks, so the continuation must be resumed here with an empty
        // result, or the coroutine would never resume.
        if (isEmpty()) {
            it.resume(listOf(), StackTracePrinter.PRINT_STACK_TRACE_ALT)
        } else {
            // Each task gets its item, its index and the whole list along with the shared counter.
            forEachIndexed { index, input ->
                gutil.executor.execute(ParallelTask(gutil, it, results, input, index, this, container))
            }
        }
    }
