package io.branch.search.internal.util

import android.os.Looper
import io.branch.search.internal.analytics.AnalyticsLog
import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.api.BranchLogger
import jobs.JobFactory
import jobs.JobScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.runBlocking
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

internal object BranchScopes {

    /**
     * An ad-hoc error handler for [appScope].
     */
    val errorHandler: CoroutineExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        // Called only for exceptions no coroutine handled; the SupervisorJob in appScope keeps
        // sibling coroutines running after one fails.
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            val errorMsg = "Exception on context $context -> ${exception.stackTraceToString()}"
            BranchLogger.logError(LogCategory.UnhandledCoroutineException, errorMsg, exception)
            AnalyticsLog.log("BNCScope", exception)
        }
    }

    /**
     * Our [CoroutineScope] that is created in this singleton, using a [CoroutineName]
     * and [Dispatchers.Default].
     */
    @JvmStatic
    val appScope: CoroutineScope = createScope(
        CoroutineName("BNCScope") + // The scope's name.
            Dispatchers.Default +   // the default dispatcher.
            SupervisorJob() +       // with a new Job.
            errorHandler            // a broad scoped error handler.
    )

    /**
     * Our [backgroundDispatcher] that is created in this singleton,
     * backed by a scheduled thread pool.
     */
    val backgroundDispatcher: ExecutorCoroutineDispatcher = AtomicInteger().let { threadCount ->
        Executors.newScheduledThreadPool(
            8 // 8 threads
        ) { runnable ->
            // with our naming scheme
            Thread(runnable, "BNCScopeIo-" + threadCount.incrementAndGet())
        }.asCoroutineDispatcher()
    }

    fun createScope(context: CoroutineContext) = CoroutineScope(context)

    /**
     * Lazily created shared [JobScope].
     */
    val lazyScope: JobScope by lazy {
        // Built on first access; `by lazy` synchronizes, so concurrent first callers share one
        // instance.
        JobScope(JobFactory())
    }

    /**
     * Run the [block] function on the main thread. If you're already on the main thread,
     * it runs on the same thread. Otherwise, it blocks until the block has run on [Dispatchers.Main].
     */
    fun runOnMainThread(block: () -> Unit) {
        // runBlocking on the main thread with Dispatchers.Main would wait for itself forever, so
        // the block is run directly.
        if (Looper.getMainLooper().isCurrentThread) {
            block()
        } else {
            // Blocks the calling thread until the block finishes on the main thread; exceptions
            // thrown by the block are rethrown to the caller.
            runBlocking(Dispatchers.Main) {
                block()
            }
        }
    }
}
