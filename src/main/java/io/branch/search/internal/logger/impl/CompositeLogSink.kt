/*
 * Sends each message to several sinks in list order; if one sink throws, the sinks after it do not
 * receive the message.
 */
package io.branch.search.internal.logger.impl

import io.branch.search.internal.logger.LogMessage
import io.branch.search.internal.logger.LogSink

internal class CompositeLogSink(private val loggers: List<LogSink>) : LogSink {
    constructor(vararg loggers: LogSink) : this(listOf(*loggers))

    override fun log(message: LogMessage) {
        loggers.forEach { it.log(message) }
    }
}
