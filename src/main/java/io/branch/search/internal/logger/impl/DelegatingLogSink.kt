/*
 * Base for sink decorators: it passes each message unchanged to next, and subclasses override log
 * to filter before calling super.
 */
package io.branch.search.internal.logger.impl

import io.branch.search.internal.logger.LogMessage
import io.branch.search.internal.logger.LogSink

internal abstract class DelegatingLogSink(
    val next: LogSink
) : LogSink {
    override fun log(message: LogMessage) {
        next.log(message)
    }
}
