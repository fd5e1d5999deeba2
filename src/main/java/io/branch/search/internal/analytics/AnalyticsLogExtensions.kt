package io.branch.search.internal.analytics

/**
 * Reports to [AnalyticsLog] with this string as the tag.
 */
internal fun String.alog(message: String) = AnalyticsLog.log(this, message)

internal fun String.alog(throwable: Throwable) = AnalyticsLog.log(this, throwable)

internal fun String.alog(message: String, throwable: Throwable) = AnalyticsLog.log(this, message, throwable)

/**
 * Reports a failure of the workflow registry to [AnalyticsLog] under [tag].
 */
internal fun trackFailure(tag: String, throwable: Throwable) = AnalyticsLog.log(tag, throwable)
