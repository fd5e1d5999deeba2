/*
 * Forwards a message to next only when its level's enum ordinal is at least the threshold's;
 * levels declared earlier in LogLevel are dropped.
 */
package io.branch.search.internal.logger.impl

import io.branch.search.internal.logger.LogMessage
import io.branch.search.internal.logger.LogSink
import logging.LogLevel

internal class MinLevelLogSink(
    next: LogSink,
    private val level: LogLevel
) : DelegatingLogSink(
    next
) {
    override fun log(message: LogMessage) {
        if (level.ordinal <= message.level.ordinal) {
            super.log(message)
        }
    }
}
