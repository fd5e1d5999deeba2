/*
 * Discards every message without reading it, so lazy message providers are never invoked.
 */
package io.branch.search.internal.logger.impl

import io.branch.search.internal.logger.LogMessage
import io.branch.search.internal.logger.LogSink

internal class NoOpLogSink : LogSink {

    override fun log(message: LogMessage) {
        // do nothing
    }
}
