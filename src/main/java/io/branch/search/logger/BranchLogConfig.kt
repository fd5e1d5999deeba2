package io.branch.search.logger

import io.branch.search.internal.logger.LogSink
import kotlinx.serialization.Serializable

/**
 * Serializable settings that pair a tag-override flag with the log sink to use.
 */
@Serializable
internal class BranchLogConfig(
    val overrideTags: Boolean,
    val logger: LogSink
)
