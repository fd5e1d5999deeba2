package bridge

import analytics.bridge.RequestCallback
import analytics.bridge.Subscribable
import io.branch.search.ui.NavigatorCallFactory

/**
 * A request for the entities of the group [ids]; it runs, through the navigator client, when a
 * callback subscribes, after [onSubscribe] (the group's own action).
 */
class GroupDataRequest(val ids: String, private val onSubscribe: () -> Unit) : Subscribable {
    override fun subscribe(callback: RequestCallback) {
        onSubscribe()
        NavigatorCallFactory(this, callback)
    }
}
