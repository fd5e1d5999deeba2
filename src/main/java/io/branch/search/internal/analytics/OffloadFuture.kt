/*
 * Holds one offload batch's id, session ids, uncompressed byte count and payload count.
 */
package io.branch.search.internal.analytics

internal data class OffloadFuture(
    val id: String,
    val sessionIds: Collection<String>,
    val uncompressedByteCount: Long,
    val payloadCount: Int
)
