package io.branch.search.internal.retry.model

/**
 * Where a stored retry entry stands; the name is what the retry database stores.
 */
enum class EntryState {
    NEW,
    PROCESSING,
    SUCCESS,
    FAIL,
    DROPPED
}
