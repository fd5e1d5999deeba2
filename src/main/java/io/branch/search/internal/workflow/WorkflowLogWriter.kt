/*
 * Routes workflow expression log messages to BranchLogger under the WorkflowExecution category,
 * and sends errors to AnalyticsLog as well. Debug messages go to BranchLogger with no category.
 */
package io.branch.search.internal.workflow

import app.expression.LogWriter
import io.branch.search.internal.analytics.AnalyticsLog
import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.api.BranchLogger
import java.util.concurrent.CancellationException

internal class WorkflowLogWriter : LogWriter {
    override fun error(message: String) {
        BranchLogger.logError(LogCategory.WorkflowExecution, message)
        AnalyticsLog.log(LogCategory.WorkflowExecution.name, message)
    }

    override fun error(message: String, e: Throwable) {
        // Cancellations, timeouts and errors whose direct cause is a CancellationException are
        // logged at info level and kept out of AnalyticsLog. Only the first cause is checked, not
        // deeper ones.
        if (e is CancellationException || e is kotlinx.coroutines.TimeoutCancellationException || e.cause is CancellationException) {
            BranchLogger.logInfo(
                LogCategory.WorkflowExecution,
                message,
                e
            )
        } else {
            BranchLogger.logError(
                LogCategory.WorkflowExecution,
                message,
                e
            )
            AnalyticsLog.log(
                LogCategory.WorkflowExecution.name,
                message,
                e
            )
        }
    }

    override fun debug(message: String) {
        BranchLogger.logDebug(message)
    }

    override fun info(message: String) {
        BranchLogger.logInfo(LogCategory.WorkflowExecution, message)
    }

    /**
     * Not an override of LogWriter, so only callers holding this concrete type can reach warn.
     */
    fun warn(message: String) {
        BranchLogger.logWarn(LogCategory.WorkflowExecution, message)
    }

}
