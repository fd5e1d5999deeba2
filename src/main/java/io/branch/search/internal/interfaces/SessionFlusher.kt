/*
 * Exposes a static entry point that flushes the analytics manager of the given search core.
 */
package io.branch.search.internal.interfaces

import io.branch.search.internal.BranchSearchCore

/**
 * Flushes the analytics of a [BranchSearchCore].
 */
internal abstract class SessionFlusher {
    companion object {
        @JvmStatic
        fun flush(branchSearch: BranchSearchCore) {
            branchSearch.analyticsManager.flush()
        }
    }
}
