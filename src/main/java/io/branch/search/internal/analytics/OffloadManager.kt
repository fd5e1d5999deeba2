package io.branch.search.internal.analytics

/**
 * Keeps the analytics offloads in flight: each id stands for the sessions sent together, so that
 * they are deleted once the upload succeeds.
 */
internal interface OffloadManager {
    fun create(sessionIds: Collection<String>, uncompressedByteCount: Long): OffloadFuture

    fun remove(id: String): OffloadFuture?

    fun getSessionIds(id: String): Collection<String>

    fun contains(id: String): Boolean
}
