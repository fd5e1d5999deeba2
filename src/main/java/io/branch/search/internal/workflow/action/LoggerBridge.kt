/*
 * Routes LogWriter calls into BranchLogger and also sends each error-level call to AnalyticsLog,
 * so debug and warn output stays local while errors also reach analytics.
 */
package io.branch.search.internal.workflow.action

import io.branch.search.internal.analytics.AnalyticsLog
import io.branch.search.internal.logger.api.BranchLogger
import app.search3.LogWriter

object LoggerBridge : LogWriter {

    /** The bridge as the writer WarnLoggerConfig hands out. */
    @JvmField
    val WRITER: LogWriter = this

    /**
     * Not a LogWriter override; it logs at debug level just like debug.
     */
    fun trace(tag: String, msg: String) {
        BranchLogger.logDebug(tag, msg)
    }

    override fun debug(tag: String, msg: String) {
        BranchLogger.logDebug(tag, msg)
    }

    override fun warn(tag: String, msg: String) {
        BranchLogger.logWarning(tag, msg)
    }

    override fun error(tag: String, msg: String) {
        BranchLogger.logError(tag, msg)
        AnalyticsLog.log(tag, msg)
    }

    override fun error(tag: String, t: Throwable) {
        BranchLogger.logException(tag, t)
        // With no message, AnalyticsLog receives null in its place.
        AnalyticsLog.log(tag, null, t)
    }

    override fun error(tag: String, t: Throwable, msg: String) {
        BranchLogger.logError(tag, msg, t)
        AnalyticsLog.log(tag, msg, t)
    }
}
