package io.branch.search.internal

import android.os.Bundle

/**
 * A wait for a [BranchEvent], kept in [EventListenerRegistry]: its result is set when the event
 * is dispatched.
 */
class PendingEventHolder {
    @Volatile
    var result: Result<Bundle>? = null
}
