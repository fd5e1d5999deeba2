/*
 * Records impression JSON as text per API name in a persistent store, returns the live map of
 * collected sets, and clears it on request.
 */
package io.branch.search.internal.analytics

import io.branch.search.internal.util.BranchScopes
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

internal class ApiImpressionTracker(
    scope: CoroutineScope = BranchScopes.appScope
) : ImpressionTracker {
    private val apiName = "multi_api_impressions"

    private val store = PersistentStateStore(apiName, scope, null, collectionBuilder = { mutableSetOf() })

    override fun trackImpression(apiName: String, impressionJson: JSONObject) {
        // Values go into a set, so identical JSON text is kept once per API name.
        store.store(apiName, impressionJson.toString())
    }

    override fun getImpressions(): Map<String, Collection<Any?>> {
        return store.state
    }

    override fun clear() {
        store.clear()
    }
}
