/*
 * Log message whose text is fixed at construction and returned unchanged, null included.
 */
package io.branch.search.internal.logger

import logging.LogLevel

internal class TextLogMessage(
    level: LogLevel,
    tag: String,
    private val text: String?,
    throwable: Throwable?
) : LogMessage(
    level,
    tag,
    throwable
) {
    override val message: String?
        get() = text
}
