package engine

import io.branch.search.internal.util.BranchScopes
import kotlinx.coroutines.CoroutineScope

/** Where the engine runs its background work, such as recording the runs of workflows. */
internal object EngineDispatchers {
    val default: CoroutineScope
        get() = BranchScopes.appScope
}
