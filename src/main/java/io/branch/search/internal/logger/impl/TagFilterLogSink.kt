package io.branch.search.internal.logger.impl

import io.branch.search.internal.logger.LogAccessPolicy
import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.LogMessage
import io.branch.search.internal.logger.LogSink

internal class TagFilterLogSink(
    private val tags: Set<String>,
    private val filterAction: LogAccessPolicy,
    next: LogSink
) : DelegatingLogSink(next) {
    override fun log(message: LogMessage) {
        // if the message is internal only, log it no matter what
        if (message.tag == LogCategory.InternalDebug.tag) {
            super.log(message)
            return
        }

        // find the first filter that applies to this tag
        val filterTag = tags.firstOrNull {
            it.contains(message.tag, false)
        }

        // a matching filter tag lets the message through only under ALLOW
        if (filterTag != null && filterAction == LogAccessPolicy.ALLOW) {
            super.log(message)
        }
        // if we don't have any filter tag apply the opposite policy
        else if (filterTag == null && filterAction == LogAccessPolicy.DENY) {
            super.log(message)
        }
    }
}
