package io.branch.search.internal.logger

/**
 * Receives each message BranchLogger dispatches.
 */
internal interface LogSink {
    fun log(message: LogMessage)
}
