package io.branch.search.internal.analytics

/**
 * Reports to [AnalyticsLog] with this string as the tag.
 */
internal fun String.alog(message: String) = AnalyticsLog.log(this, message)

internal fun String.alog(throwable: Throwable) = AnalyticsLog.log(this, throwable)

internal fun String.alog(message: String, throwable: Throwable) = AnalyticsLog.log(this, message, throwable)
