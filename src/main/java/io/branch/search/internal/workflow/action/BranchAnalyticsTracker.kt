package io.branch.search.internal.workflow.action

import api.ActionHandler
import io.branch.search.internal.BranchAnalytics
import org.json.JSONObject

/**
 * A delegate class that performs analytics events.
 *
 * @param branchAnalytics the [BranchAnalytics] object.
 */
internal class BranchAnalyticsTracker(val branchAnalytics: BranchAnalytics) : ActionHandler {
    override fun track(key: String, data: Map<*, *>) {
        // Each key is recorded as its own event, with the data map converted to a JSONObject.
        branchAnalytics.recordEvent(key, JSONObject(data), false)
    }
}
