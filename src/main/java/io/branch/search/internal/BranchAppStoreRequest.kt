/*
 * Wraps an app-store search query, normalizing it once at construction, and turns it into request
 * JSON and an analytics record; instances are built only through create.
 */
package io.branch.search.internal

import androidx.annotation.Keep
import io.branch.search.internal.sqlite.analytics.UnifiedVirtualRequestRecord
import app.text2.TextNormalizer
import org.json.JSONObject

internal class BranchAppStoreRequest private constructor(val query: String) : DiscoveryRequestBase() {

    val normalizedQuery: String = TextNormalizer.toSearchText(query, true)

    override fun toJson(): JSONObject {
        val json = super.toJson()
        // With no core instance, the base JSON goes out without any query fields.
        val core = BranchSearchCore.getInstance()
            ?: return json
        if (!core.branchConfig.shouldOmitUserQuery()) {
            json.putOpt("user_query_len", query.length)
            // Text longer than 256 characters is cut to its first 256, so a 300-character query
            // sends 256 while user_query_len still reports 300.
            json.putOpt("user_query", query.takeIf { it.length <= 256 }
                ?: query.substring(0, 256))
            json.putOpt("user_query_norm", normalizedQuery.takeIf { it.length <= 256 }
                ?: normalizedQuery.substring(0, 256))
        }
        return json
    }

    override fun createEvent(id: String, origin: String?): UnifiedVirtualRequestRecord {
        return UnifiedVirtualRequestRecord(id, System.currentTimeMillis(), origin, query, normalizedQuery)
    }

    @Keep
    companion object {
        @JvmStatic
        fun create(query: String): BranchAppStoreRequest {
            return BranchAppStoreRequest(query)
        }
    }
}
