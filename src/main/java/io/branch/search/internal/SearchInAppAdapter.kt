package io.branch.search.internal

import io.branch.search.internal.logger.LogMessage
import io.branch.search.internal.logger.api.BranchLogger

/**
 * Where the process-wide collector (TrackerHolder.tracker) hands each message it takes from its
 * channel: the logger's current sink.
 */
internal object SearchInAppAdapter {
    fun process(value: LogMessage) {
        BranchLogger.sink.log(value)
    }
}
