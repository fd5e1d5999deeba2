package io.branch.search.internal.analytics

/**
 * Where the analytics sessions wait until they are uploaded.
 */
internal interface AnalyticsPersistence {
    fun listSessions(): List<AnalyticsSession>

    /**
     * Stores [payload] under [sessionId], keeping at most [maxSessions] sessions; false when it
     * could not be stored.
     */
    fun savePayload(sessionId: String, payload: String, maxSessions: Int): Boolean

    fun deletePayload(sessionId: String): Boolean
}
