/*
 * Keeps pending holders per event and completes each with the dispatched bundle as success.
 */
package io.branch.search.internal

import android.os.Bundle

object EventListenerRegistry: HashMap<BranchEvent, MutableList<PendingEventHolder>>() {

    fun notifyListeners(event: BranchEvent, bundle: Bundle) {
        this[event]?.forEach {
            it.result = Result.success(bundle)
        }
    }

}
