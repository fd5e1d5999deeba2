package io.branch.search.internal.workflow

import app.expression.LogLevel
import app.expression.LogWriter
import app.expression.ExpressionLogger

/**
 * Logger settings: the minimum [level] to log and the [writer] that outputs the messages.
 */
internal class LoggerConfig(
    override val level: LogLevel = LogLevel.WARN,
    override val writer: LogWriter = WorkflowLogWriter()
) : ExpressionLogger
