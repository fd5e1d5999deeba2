package io.branch.search.internal.util

import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.api.BranchLogger
import io.branch.search.internal.multiprocess.RemoteSearchService
import io.branch.search.internal.multiprocess.SearchProxy

internal object BranchNavigatorHolder {

    /**
     * Returns the RemoteSearchService if it has been initialized, otherwise null
     */
    @JvmStatic
    fun getNavigatorClient(): RemoteSearchService? {
        if (SearchProxy.singletonIfInitialized == null) {
            BranchLogger.logWarn(
                LogCategory.Init,
                "BranchNavigatorClient has not been initialized"
            )
            // Callers must handle null before initialization, and each such call logs a warning.
            return null
        }

        // The cast throws if the singleton does not implement RemoteSearchService.
        return SearchProxy.singletonIfInitialized as RemoteSearchService
    }
}
