package io.branch.search.internal.logger.api

/**
 * Logs a debug message with this string as the tag.
 */
internal fun String.log(message: String) = BranchLogger.logDebug(this, message)
