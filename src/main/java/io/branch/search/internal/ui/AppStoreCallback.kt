package io.branch.search.internal.ui

import io.branch.search.internal.BranchError

/**
 * Receives the answer to an app store search: its result, or the error that ended it.
 */
internal interface AppStoreCallback {
    fun onResult(query: String, result: KBranchSearchResult?, error: BranchError?)
}
