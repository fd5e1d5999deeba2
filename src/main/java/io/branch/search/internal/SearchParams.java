package io.branch.search.internal;

import org.json.JSONException;
import org.json.JSONObject;

import io.branch.search.internal.analytics.AnalyticsLog;
import io.branch.search.internal.sqlite.analytics.UnifiedVirtualRequestRecord;

import app.text2.TextNormalizer;

/**
 * A search for the user's query, as the search process runs it.
 */
public class SearchParams extends DiscoveryRequestBase {
    public final String userQuery;

    public static SearchParams ofQuery(String userQuery) {
        return new SearchParams(userQuery);
    }

    public SearchParams(String userQuery) {
        this.userQuery = userQuery;
    }

    /** The query as the user typed it. */
    public String getOriginalQuery() {
        return userQuery;
    }

    /** The query as it is searched: normalized and lower-cased. */
    public String getQuery() {
        return TextNormalizer.toSearchText(userQuery, true);
    }

    /** The part of this search that runs on the device: the search itself. */
    public SearchParams getLocalRequest() {
        return this;
    }

    @Override
    public UnifiedVirtualRequestRecord createEvent(String encounterId, String sessionId) {
        String searchData = TextNormalizer.toSearchText(userQuery, true);
        return new UnifiedVirtualRequestRecord(encounterId, System.currentTimeMillis(), sessionId, userQuery, searchData);
    }

    @Override
    public JSONObject toJson() {
        JSONObject inputData = super.toJson();
        try {
            inputData.putOpt("user_query", userQuery);
        } catch (JSONException e) {
            AnalyticsLog.log("SearchParams.toJson", e);
        }
        return inputData;
    }
}
