package io.branch.search.internal.analytics

import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.api.BranchLogger
import io.branch.search.internal.util.BranchScopes.appScope
import io.branch.search.internal.util.BranchScopes.runOnMainThread
import java.lang.Thread.UncaughtExceptionHandler
import java.lang.Thread.getDefaultUncaughtExceptionHandler
import java.lang.Thread.setDefaultUncaughtExceptionHandler
import kotlin.system.exitProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/**
 * A reporter intended to intercept an uncaught exception,
 * log the stack trace to disk, and hand the caught exception on to the previous handler.
 */
internal class CrashReporter(
    val processName: String,
    private val previousHandler: UncaughtExceptionHandler?,
    val crashHelper: CrashHelper,
) : UncaughtExceptionHandler {

    companion object {

        fun install(
            processName: String,
            crashHelper: CrashHelper,
            postInitCallback: () -> Unit = {},
        ) {
            runOnMainThread {
                // replace the current uncaughtExceptionHandler with a reporter
                val previousHandler = getDefaultUncaughtExceptionHandler()
                setDefaultUncaughtExceptionHandler(
                    CrashReporter(
                        processName = processName,
                        previousHandler = previousHandler,
                        crashHelper = crashHelper,
                    ),
                )
                // Runs only after the new handler is in place.
                postInitCallback()
            }
        }
    }

    /**
     * Logs the stack trace of the [throwable] to disk,
     * and passes it on to the [previousHandler].
     *
     * @param thread the thread on which the crash has occurred
     * @param throwable the crash exception
     */
    override fun uncaughtException(thread: Thread?, throwable: Throwable?) {
        try {
            if (thread != null && throwable != null) {
                // Blocks the crashing thread so the report is written before control reaches the
                // previous handler or exit.
                runBlocking {
                    try {
                        // The usual operation should take no longer than 1 second, so we wait for at most 1.
                        withTimeout(1000L) {
                            // The job belongs to appScope, not to this block, so the timeout ends
                            // only the wait in join, not the job.
                            val job = appScope.launch(Dispatchers.IO) {
                                // The report and onTimeTick share one timestamp.
                                val timestamp = System.currentTimeMillis()
                                if (crashHelper.loadIsCrashReportingEnabled()) {
                                    crashHelper.writeCrashReport(
                                        timestamp = timestamp,
                                        thread = thread,
                                        throwable = throwable,
                                        processName = processName,
                                    )
                                }
                                // Runs whether or not crash reporting is enabled.
                                crashHelper.onTimeTick(timestamp)
                            }
                            job.join()
                        }
                    } catch (ignore: TimeoutCancellationException) {
                        BranchLogger.logError(
                            logTag = LogCategory.UncaughtExceptionHandler,
                            msg = "Processing exception failed",
                            cause = ignore,
                        )
                    }
                }
            }
        } catch (ignore: Throwable) {
            // Catches every Throwable so a failing report still reaches the hand-off below.
            BranchLogger.logError(
                logTag = LogCategory.UncaughtExceptionHandler,
                msg = "Processing exception failed",
                cause = ignore,
            )
            // Bad luck. We don't want this to block the normal flow.
        } finally {
            // This always runs, even after a failed or timed-out report. A process named "branch"
            // with reporting enabled exits with status 0 and skips the previous handler. Any other
            // process is handed on, even with a null thread or throwable.
            when {
                (processName == "branch") && crashHelper.isCrashReportingEnabled() -> exitProcess(0)
                else -> previousHandler?.uncaughtException(thread, throwable)
            }
        }
    }
}
