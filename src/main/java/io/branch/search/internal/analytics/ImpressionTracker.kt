package io.branch.search.internal.analytics

import org.json.JSONObject

/**
 * Keeps the impressions of the entities shown, by api, until they are sent.
 */
internal interface ImpressionTracker {
    fun trackImpression(apiName: String, impressionJson: JSONObject)
    fun getImpressions(): Map<String, Collection<Any?>>
    fun clear()
}
