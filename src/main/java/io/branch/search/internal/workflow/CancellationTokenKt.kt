package io.branch.search.internal.workflow

import search.result.CancellationToken as SearchCancellationToken

/**
 * Wraps the internal token in the search library's CancellationToken type.
 */
internal inline fun toSearchCancellationToken(cancellationSignal: CancellationToken): SearchCancellationToken {
    return SearchCancellationToken(cancellationSignal)
}

/**
 * This token as the discovery workflows take it.
 */
internal fun CancellationToken.toDiscoveryToken() = toSearchCancellationToken(this)
