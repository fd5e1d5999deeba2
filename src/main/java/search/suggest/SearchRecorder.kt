package search.suggest

import search.result.RunInfo

/**
 * Each recording call takes the block that builds what it records.
 */
interface SearchRecorder {
    fun recordRun(status: () -> RunInfo)

    fun recordUnifiedEntities(entities: () -> Pair<UnifiedEntities, List<UnifiedEntity>>)

    fun recordVirtualRequest(status: () -> VirtualRequest)
}
