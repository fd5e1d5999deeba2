package io.branch.search.internal.interfaces

import io.branch.search.internal.BranchSearchCore
import io.branch.search.internal.util.BranchScopes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The SDK's activation state as the content provider's Activate/Deactivate events change it: while
 * the SDK is active, its tracker keeps the app usage tables updated.
 */
class Activation(private val core: BranchSearchCore) {
    val tracker = Tracker()

    inner class Tracker {
        @Volatile private var job: Job? = null

        /** Updates the app usage tables in the background. */
        fun startTracking() {
            job = BranchScopes.appScope.launch(Dispatchers.IO) { core.eventLogger.appUsage.update() }
        }

        /** Cancels an update still running. */
        fun stopTracking() {
            job?.cancel()
            job = null
        }
    }
}
