package io.branch.search.internal.analytics

import io.branch.search.internal.DiscoveryRequestBase

/**
 * A [VirtualRequest] with its own rank counter, by the names the workflows give its parts: the
 * [adapter] request, the [interaction] (its API), the [impactArea] (package), the [sequenceId]
 * (entity type) and the [sessionId] it is tracked under.
 */
internal fun VirtualRequest(
    adapter: DiscoveryRequestBase,
    interaction: String,
    impactArea: String,
    sequenceId: String,
    sessionId: String,
    isFallback: Boolean
): VirtualRequest = VirtualRequest(
    adapter, interaction, impactArea, sequenceId, sessionId, VirtualRequest.newCounter(), isFallback
)
