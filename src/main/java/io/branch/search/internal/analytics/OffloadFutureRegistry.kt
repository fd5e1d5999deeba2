/*
 * Keeps pending offloads in a map keyed by a random UUID string. create registers and returns a
 * new batch, and callers later check, read or remove it by that id.
 */
package io.branch.search.internal.analytics

import java.util.UUID

internal class OffloadFutureRegistry(
    private val offloads: MutableMap<String, OffloadFuture> = HashMap()
) : OffloadManager {

    override fun create(sessionIds: Collection<String>, uncompressedByteCount: Long): OffloadFuture {
        // The payload count is the number of session ids, so three sessions give payloadCount 3.
        val offload = OffloadFuture(
            UUID.randomUUID().toString(),
            sessionIds,
            uncompressedByteCount,
            sessionIds.size
        )
        offloads[offload.id] = offload
        return offload
    }

    override fun remove(id: String) = offloads.remove(id)

    /**
     * Unknown ids yield an empty list, never null.
     */
    override fun getSessionIds(id: String): Collection<String> =
        if (id in offloads) {
            offloads[id]?.sessionIds ?: emptyList()
        } else emptyList()

    override fun contains(id: String) = offloads.containsKey(id)
}
