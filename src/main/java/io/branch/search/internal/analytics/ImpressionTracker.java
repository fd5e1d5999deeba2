package io.branch.search.internal.analytics;

import org.json.JSONObject;

import java.util.Map;

/**
 * Keeps the impressions of the entities shown, by api, until they are sent.
 */
public interface ImpressionTracker {
    void trackImpression(String apiName, JSONObject impressionJson);

    /** The impressions by api; raw, as EntityTracker walks its entries. */
    Map getImpressions();

    void clear();
}
