/*
 * Serves as the base for discovery requests: it holds caller-supplied extras and produces two
 * outputs from them. One is an analytics record stamped with the current time. The other is a JSON
 * body that carries a timestamp and nests the extras under the configured request-extra key.
 */
package io.branch.search.internal;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import io.branch.search.internal.analytics.AnalyticsLog;
import io.branch.search.internal.sqlite.analytics.UnifiedVirtualRequestRecord;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DiscoveryRequestBase {

    public final Map extras = new HashMap();

    public static final String requestExtraKey = BranchConfig.ConfigKey.RequestExtra.toString();

    public UnifiedVirtualRequestRecord createEvent(String requestId, String api) {
        return new UnifiedVirtualRequestRecord(requestId, System.currentTimeMillis(), api, null, null);
    }

    /**
     * Synchronized on the instance, so iteration over the plain HashMap is only guarded against
     * writers that lock the same object.
     */
    public synchronized JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("utc_timestamp", System.currentTimeMillis());
            // With no extras, the request-extra key is left out entirely instead of being written
            // as an empty object.
            if (!extras.keySet().isEmpty()) {
                JSONObject extrasJson = new JSONObject();
                for (String s : (Set<String>) this.extras.keySet()) {
                    extrasJson.putOpt(s, this.extras.get(s));
                }
                jsonObject.putOpt(requestExtraKey, extrasJson);
            }
        } catch (JSONException e) {
            // On a JSON error the object built so far is still returned.
            AnalyticsLog.log("BranchDiscoveryRequest.toJson", e);
        }
        return jsonObject;
    }

}
