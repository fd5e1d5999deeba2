/*
 * Collects the results and removals of one discovery request and reports them. Callers add results
 * with extras, mark removals with a reason, and assign ranks and request attributes, then call
 * track or endTracking. That logs a virtual_request JSON event and records the surviving entities
 * through the service hub. Entities in removals or removedEntities are left out of both the
 * results list and the recorded entities, while removals are listed separately with their extras.
 */
package io.branch.search.internal.analytics;

import android.text.TextUtils;

import io.branch.search.internal.BranchSearchCore;
import io.branch.search.internal.DiscoveryRequestBase;
import io.branch.search.internal.ResultEntity;
import io.branch.search.internal.sqlite.analytics.UnifiedVirtualRequestRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VirtualRequest {

    public final DiscoveryRequestBase request;
    public final String requestId;
    /**
     * Maps each result entity to its extras JSON; its key set decides which entities can be
     * reported.
     */
    public final Map results = new HashMap<>();
    public final Map removals = new HashMap<>();
    /**
     * Excluded like removals, but with no reason entry, so these entities do not appear in the
     * removals array.
     */
    public final Set removedEntities = new HashSet<>();
    public final String requestApi;
    public final String packageName;
    public final String entityType;
    public final String entityId;

    public final Map attributes = new ConcurrentHashMap<>();

    /**
     * Source of nextRank values; it can be passed in so that several requests draw from one
     * sequence.
     */
    public final AtomicInteger counter;

    /**
     * Position counter for rankResult, kept separate from counter.
     */
    public int rank = 0;
    public final Boolean isFallback;

    public static String newRequestId() {
        return UUID.randomUUID().toString();
    }

    public static AtomicInteger newCounter() {
        return new AtomicInteger(0);
    }

    public VirtualRequest(DiscoveryRequestBase request,
                          String requestApi,
                          String packageName, String entityType, String requestId,
                          AtomicInteger counter, Boolean isFallback) {
        // Passes a null entity id, which the main constructor stores as the string "null".
        this(request, requestApi, null, packageName, entityType, requestId, counter, isFallback);
    }

    public VirtualRequest(DiscoveryRequestBase request,
                          String requestApi,
                          String packageName, String entityType, String requestId,
                          Boolean isFallback) {
        // Gets a fresh counter starting at 0, so nextRank yields 0, 1, 2 and so on.
        this(request, requestApi, packageName, entityType, requestId, newCounter(), isFallback);
    }

    public VirtualRequest(DiscoveryRequestBase request,
                          String requestApi, String entityId,
                          String packageName, String entityType, String requestId,
                          AtomicInteger counter, Boolean isFallback) {
        this.request = request;
        this.requestApi = requestApi;
        // A null or empty id is replaced by a random UUID, so every request has an id.
        this.requestId = TextUtils.isEmpty(requestId) ? newRequestId() : requestId;
        // Nulls become the literal "null" string, so these fields are never null.
        this.packageName = packageName == null ? "null" : packageName;
        this.entityType = entityType == null ? "null" : entityType;
        this.entityId = entityId == null ? "null" : entityId;
        this.counter = counter;
        this.isFallback = isFallback;
    }

    public void addResult(ResultEntity entity, Map extras) {
        // new JSONObject(map) copies the extras, so later changes to the map are not seen; adding
        // the same entity again replaces its extras.
        this.results.put(entity, extras == null ? new JSONObject() : new JSONObject(extras) );
    }

    public void addPlainResult(ResultEntity entity) {
        this.addResult(entity, null);
    }

    public void addRemoval(ResultEntity entity, String reason) {
        this.removals.put(entity, reason);
    }

    /**
     * The flag only chooses between the full results_after array and its count. Errors while
     * adding the request JSON are logged and tracking continues. With no core instance, nothing is
     * sent and only a log line is written.
     */
    public void track(boolean suppressResultsList) {
        JSONObject json = this.buildJson(suppressResultsList);
        try {
            json.putOpt("request", this.request.toJson());
            json.putOpt("request_api", this.requestApi);
        } catch (JSONException e) {
            AnalyticsLog.log("VirtualRequest.endTracking", e);
        }
        UnifiedVirtualRequestRecord record = this.request.createEvent(this.requestId, this.requestApi);
        List entities = new ArrayList<>();
        // Uses the same exclusion as buildJson, so the recorded entities match the reported
        // results.
        for (ResultEntity entity : (Set<ResultEntity>) this.results.keySet()) {
            if (!this.removals.containsKey(entity) && !this.removedEntities.contains(entity)) {
                entities.add(entity.prepareUnifiedEntity());
            }
        }
        BranchSearchCore instance = BranchSearchCore.getInstance();
        if (instance != null) {
            instance.logJson("virtual_request", json, false);
            instance.getServiceHub().recordRequest(record, entities);
        } else {
            AnalyticsLog.log("VirtualRequest", "BranchSearchInstance was null while tracking virtual request object");
        }
    }

    /**
     * Every call advances rank, even for entities not in results. For example, calls for A, an
     * unknown B and then C give A rank 0 and C rank 2.
     */
    public void rankResult(ResultEntity entity) {
        if (!this.results.containsKey(entity)) {
            this.rank++;
            return;
        }
        try {
            ((JSONObject) this.results.get(entity)).put("rank", rank);
        } catch (JSONException e) {
            AnalyticsLog.log("VirtualRequest.deleteAll", e);
        } finally {
            this.rank++;
        }
    }

    public void addRequestAttributes(Map attributes) {
        for (Map.Entry entry : ((Set<Map.Entry>) attributes.entrySet())) {
            // Null or empty values are stored as JSONObject.NULL because ConcurrentHashMap rejects
            // null values.
            this.attributes.put((String) entry.getKey(), TextUtils.isEmpty((CharSequence) entry.getValue()) ? JSONObject.NULL : entry.getValue());
        }
    }

    public void endTracking() {
        track(false);
    }

    public int nextRank() {
        // Returns the current value and then increments the counter, which may be shared, unlike
        // rankResult's per-request rank.
        return counter.getAndAdd(1);
    }

    public JSONObject buildJson(boolean suppressResultsList) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("request_id", requestId);
            // request_level_analytics is omitted when no attributes were added, and is_fallback
            // appears only when it is true.
            if (!this.attributes.isEmpty()) {
                jsonObject.put("request_level_analytics", new JSONObject(this.attributes));
            }
            if (isFallback) {
                jsonObject.put("is_fallback", true);
            }
            JSONArray removals = new JSONArray();
            for (Map.Entry entry : ((Set<Map.Entry>) this.removals.entrySet())) {
                JSONObject object = ((ResultEntity) entry.getKey()).getRemovalJson((String) entry.getValue());
                // The extras come from results; for a removed entity that was never added as a
                // result, put receives null and the key is dropped.
                object.put("extras", results.get(entry.getKey()));
                removals.put(object);
            }
            jsonObject.put("removals", removals);

            JSONArray results = new JSONArray();
            for (Map.Entry entry : ((Set<Map.Entry>) this.results.entrySet())) {
                if (this.removals.containsKey(entry.getKey()) || this.removedEntities.contains(entry.getKey())) {
                    continue;
                }
                JSONObject result = ((ResultEntity) entry.getKey()).getParseJson();
                // Results with empty extras carry no extras key.
                if (entry.getValue() != null && ((JSONObject) entry.getValue()).length() != 0) {
                    result.put("extras", entry.getValue());
                }
                results.put(result);
            }
            if (suppressResultsList) {
                jsonObject.put("results_after_cnt", results.length());
            } else {
                jsonObject.put("results_after", results);
            }
        } catch (JSONException e) {
            // On a JSON error, whatever was built so far is returned.
            AnalyticsLog.log("VirtualRequest.createTrackingJson", e);
        }
        return jsonObject;
    }
}
