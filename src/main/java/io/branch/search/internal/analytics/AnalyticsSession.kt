package io.branch.search.internal.analytics

/**
 * One stored analytics session: its id, its size in bytes and its payload.
 */
internal interface AnalyticsSession {
    val sessionId: String
    val size: Long
    val content: String?
}
