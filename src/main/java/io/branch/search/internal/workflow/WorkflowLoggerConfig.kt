/*
 * Supplies the expression logger with a fixed WARN level and a writer that defaults to
 * WorkflowLogWriter.
 */
package io.branch.search.internal.workflow

import app.expression.LogLevel
import app.expression.LogWriter
import app.expression.ExpressionLogger

internal class WorkflowLoggerConfig(
    writer: LogWriter = WorkflowLogWriter()
) : ExpressionLogger {
    override val level: LogLevel
        get() = LogLevel.WARN

    override val writer: LogWriter = writer
}
