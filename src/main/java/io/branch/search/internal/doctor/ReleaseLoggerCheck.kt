/*
 * A health check that walks the DelegatingLogSink chain starting at BranchLogger.sink. Debuggable
 * builds always pass. Release builds fail if any sink is something other than NoOpLogSink.
 */
package io.branch.search.internal.doctor

import io.branch.search.doctor.HealthRecord
import io.branch.search.doctor.HealthStatus
import io.branch.search.internal.logger.LogSink
import io.branch.search.internal.logger.api.BranchLogger
import io.branch.search.internal.logger.impl.DelegatingLogSink
import io.branch.search.internal.logger.impl.NoOpLogSink
import io.branch.search.internal.util.AppContextHelper

internal class ReleaseLoggerCheck : HealthCheck {
    override val name: String
        get() = "Check release logger"

    override suspend fun diagnose(ctx: AppContextHelper): HealthRecord {
        val loggerNames = collectLoggerNames(BranchLogger.sink)
        // Built lazily, so the text is only assembled when a message uses it.
        val loggersText by lazy {
            loggerNames.joinToString(",\n", "[\n", "\n]") {
                " - ${it.javaClass.simpleName}"
            }

        }
        return if (ctx.isDebuggable()) {
            HealthRecord(HealthStatus.SUCCESS, "Debug loggers: $loggersText")
        } else {
            // A DelegatingLogSink is itself in the list and is not a NoOpLogSink, so any
            // delegating chain fails here.
            return if (loggerNames.any { it !is NoOpLogSink }) {
                HealthRecord(HealthStatus.ERROR, "Error release with attached loggers: $loggersText")
            } else {
                HealthRecord(HealthStatus.SUCCESS, " No logger attached in release build")
            }
        }
    }

    /**
     * Recurses into next before appending the current sink, so the innermost sink comes first. For
     * example, A wrapping B gives [B, A].
     */
    fun collectLoggerNames(sink: LogSink): List<LogSink> {
        val sinks = listOfNotNull(sink)
        return (if (sink is DelegatingLogSink) {
                    collectLoggerNames(sink.next)
                } else emptyList()) + sinks
    }
}
