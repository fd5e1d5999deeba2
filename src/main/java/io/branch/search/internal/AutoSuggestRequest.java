/*
 * Request for auto-suggest results built from a user query. toJson adds the query, and a limit
 * when one is set, to the base request JSON. createEvent records the raw query with its normalized
 * search text, the current time and the given encounter and session ids.
 */
package io.branch.search.internal;

import org.json.JSONException;
import org.json.JSONObject;

import io.branch.search.internal.analytics.AnalyticsLog;
import io.branch.search.internal.sqlite.analytics.UnifiedVirtualRequestRecord;

import app.text2.TextNormalizer;

/**
 * Initiates an auto suggest search.
 */
public class AutoSuggestRequest extends DiscoveryRequestBase {
    public final String userQuery;

    public int limit = 0;

    public static AutoSuggestRequest ofQuery(String userQuery) {
        return new AutoSuggestRequest(userQuery);
    }

    public AutoSuggestRequest(String userQuery) {
        this.userQuery = userQuery;
    }

    public String getUserQuery() {
        return userQuery;
    }

    @Override
    public UnifiedVirtualRequestRecord createEvent(
            String encounterId, String sessionId) {
        // Normalized with TextNormalizer, with its flag set to true; the raw query is kept
        // alongside it.
        String searchData = TextNormalizer.toSearchText(userQuery, true);
        return new UnifiedVirtualRequestRecord(encounterId, System.currentTimeMillis(), sessionId, userQuery, searchData);
    }

    @Override
    public JSONObject toJson() {
        JSONObject inputData = super.toJson();
        try {
            inputData.putOpt("user_query", userQuery);
            // limit is left out of the JSON at its default of 0 and at any negative value.
            if (limit > 0) {
                inputData.putOpt("limit", limit);
            }
        } catch (JSONException e) {
            AnalyticsLog.log("BranchAutoSuggestRequest.toJson", e);
        }
        return inputData;
    }
}
