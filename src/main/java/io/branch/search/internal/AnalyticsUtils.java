/*
 * Static helpers that check, copy and validate analytics buffer data as JSON. isValidSession and
 * isSendableSession decide, from a store's loaded buffers, whether a window holds only api_calls
 * and failures entries of an acceptable kind. The load helpers copy buffers into a payload
 * JSONObject under suffixed keys, and putValidatedValue with its load*Json wrappers adds one value
 * after type and range checks. Each helper that loads a store calls clearParsed on it before
 * returning normally, and JSON errors are logged rather than thrown.
 */
package io.branch.search.internal;

import android.text.TextUtils;

import io.branch.search.internal.analytics.AnalyticsLog;
import io.branch.search.internal.analytics.PersistentStateStore;
import io.branch.search.internal.analytics.PersistentStore;
import io.branch.search.internal.logger.api.BranchLogger;
import io.branch.search.internal.transport.TransportChannel;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Analytics related utilities.
 */
public abstract class AnalyticsUtils {

    public static boolean debugEnabled = false;

    public static void logSession(String message) {
        BranchLogger.logDebug("BranchSearchSDK_Session", message);
    }

    /**
     * An empty map counts as valid. Otherwise the three-way size check rejects any key other than
     * api_calls and failures: e.g. {api_calls, failures, x} has size 3 and fails the first test,
     * and {failures, x} fails the second. clearParsed runs on every return path.
     */
    public static boolean isValidSession(PersistentStateStore storage) {
        Map<String, Collection<JSONObject>> buffers = (Map) storage.load();
        if (buffers.isEmpty()) {
            storage.clearParsed();
            return true;
        }
        Collection<JSONObject> api =  buffers.get("api_calls");
        Collection<JSONObject> failures = buffers.get("failures");
        if ((api != null && failures != null && buffers.size() > 2) ||
                ((api != null) ^ (failures != null) && buffers.size() > 1) ||
                (api == null && failures == null && buffers.size() > 0)) {
            storage.clearParsed();
            return false;
        }

        // valid only while every api call went through the analytics channel
        boolean validApi = true;
        // Once one call fails the channel check, the later calls are still iterated but validApi
        // stays false.
        if (api != null) {
            for (JSONObject call : api) {
                String channel = call.optString("channel");
                if (validApi) {
                    validApi = TransportChannel.fromName(channel) == TransportChannel.ANALYTICS;
                }
            }
        }
        // valid only while every failure comes from one of the known sources
        boolean validFailures = true;
        if (failures != null) {
            // Failures are accepted only from the three sources listed below. For example, one
            // entry from HttpPool.logAndReturnError plus one from any other source makes the
            // session invalid.
            for (JSONObject failure : failures) {
                String source = failure.optString("source");
                if (validFailures) {
                    validFailures = "HttpPool.logAndReturnError".equals(source) ||
                            "BRANCH_RawSQLiteDB.update".equals(source) ||
                            "AnalyticsAndRetryInterceptor.intercept".equals(source);
                }
            }
        }
        storage.clearParsed();
        return validApi && validFailures;
    }

    public static void loadValuesFromList(
            JSONObject json,
            List<PersistentStore> itemList,
            String append) {
        // A key repeated across stores keeps the value from the last store, since putOpt replaces
        // it.
        for (PersistentStore item : itemList) {
            loadValuesFromItem(json, item, append);
        }
    }

    /**
     * Copies one store's buffers into json, then calls clearParsed on the store.
     */
    public static void loadValuesFromItem(
            JSONObject json,
            PersistentStore item,
            String append) {
        Map<String, Collection<JSONObject>> buffers = (Map) item.load();
        loadValues2(json, buffers, append);
        item.clearParsed();
    }

    /**
     * Each entry is stored under its key plus the suffix. Non-empty collections become JSON arrays
     * and empty ones are skipped. String, Integer, Long, Double, JSONArray and JSONObject values
     * go in as they are; anything else, including null and Boolean, is logged and skipped. A
     * JSONException skips only that one entry.
     */
    public static void loadValues2(
            JSONObject json,
            Map<String, ?> buffers,
            String append) {
        for (Map.Entry<String, ?> entry : buffers.entrySet()) {
            String bufferKey = entry.getKey();
            Object value = entry.getValue();
            String key = bufferKey + append;
            try {
                if (value instanceof Collection) {
                    Collection<?> c = (Collection<?>)value;
                    if (c.isEmpty()) {
                        continue;
                    }
                    value = new JSONArray(c);
                } else if (!(value instanceof String) &&
                        !(value instanceof Integer) &&
                        !(value instanceof Long) &&
                        !(value instanceof Double) &&
                        !(value instanceof JSONArray) &&
                        !(value instanceof JSONObject)) {
                    AnalyticsLog.log("AnalyticsUtil.loadValues",
                            "loadValues() was passed a non-json-compliant structure. Should never happen");
                    continue;
                }
                json.putOpt(key, value);
            } catch (JSONException e) {
                AnalyticsLog.log("AnalyticsUtil.loadValues", e);
            }
        }
    }

    /**
     * Each wrapper tags the log source with the class name followed by a fixed suffix such as
     * .getImpressionJson, then defers to putValidatedValue.
     */
    public static void loadImpressionJson(Class<?> branch, JSONObject data, String key, Object value) {
        putValidatedValue(branch.getName() + ".getImpressionJson", data, key, value);
    }

    /**
     * Empty buffers are sendable. A key other than api_calls and failures makes the session
     * unsendable, and so does any API call on a restricted channel. Unlike isValidSession, failure
     * entries are not inspected.
     */
    public static boolean isSendableSession(PersistentStateStore storage) {
        Map<String, Collection<JSONObject>> buffers = (Map) storage.load();
        if (!buffers.isEmpty()) {
            int size = 0;
            if (buffers.containsKey("api_calls")) {
                size++;
            }
            if (buffers.containsKey("failures")) {
                size++;
            }
            // size counts how many of the two known keys are present, so any extra key pushes
            // buffers.size() above it; e.g. {failures, x} gives 2 > 1.
            if (buffers.size() > size) {
                storage.clearParsed();
                return false;
            }
            Collection<JSONObject> apiCalls = buffers.get("api_calls");
            if (apiCalls != null) {
                for (JSONObject call : apiCalls) {
                    TransportChannel channel = TransportChannel.fromName(call.optString("channel"));
                    if (channel.isRestricted()) {
                        storage.clearParsed();
                        return false;
                    }
                }
            }
        }
        storage.clearParsed();
        return true;
    }

    /**
     * Validates by the value's runtime simple class name. It rejects null, negative numbers, empty
     * strings, empty arrays and objects, and unsupported types, while Boolean always passes.
     * Rejections and putOpt errors are logged with source appended to the log tag, never thrown,
     * and json is then left unchanged.
     */
    public static void putValidatedValue(
            String source,
            JSONObject json,
            String key,
            Object value) {
        try {
            if (value == null) {
                throw new JSONException("value cannot be null for key: " + key);
            }
            switch (value.getClass().getSimpleName()) {
                case "Integer":
                    long longValue = (Integer) value;
                    // A negative whole number passes only as the result_id sentinel: result_id
                    // with -1234 is stored, while any other key with -1 is rejected.
                    if (longValue < 0 && !isSentinelResult(key, longValue)) {
                        throw new JSONException("invalid value key: " + key);
                    }
                    break;
                case "Long":
                    longValue = (Long)value;
                    if (longValue < 0 && !isSentinelResult(key, longValue)) {
                        throw new JSONException("invalid value key: " + key);
                    }
                    break;
                case "Double":
                    if ((Double) value < 0) {
                        throw new JSONException("invalid value key: " + key);
                    }
                    break;
                case "Boolean":
                    break;
                case "String":
                    if (TextUtils.isEmpty((String) value)) {
                        throw new JSONException("invalid value key: " + key);
                    }
                    break;
                case "JSONArray":
                    if (((JSONArray) value).length() == 0) {
                        throw new JSONException("invalid value key: " + key);
                    }
                    break;
                case "JSONObject":
                    if (!((JSONObject) value).keys().hasNext()) {
                        throw new JSONException("invalid value key: " + key);
                    }
                    break;
                default:
                    String type = value.getClass().getSimpleName();
                    throw new JSONException("invalid value type (" + type + ") for key: " + key);
            }
            json.putOpt(key, value);
        } catch (JSONException e) {
            String msg;
            if (e.getMessage() != null) {
                msg = e.getMessage();
            } else {
                msg = "failed to report value: " + value + ", for key: " + key;
            }
            AnalyticsLog.log("AnalyticsUtil.loadAnalyticsVal." + source, msg, e);
        }
    }

    /**
     * True only for the key result_id with the value -1234. It lets that one negative number
     * through validation.
     */
    public static boolean isSentinelResult(String key, long value) {
        return key.equals("result_id") && value == -1234L;
    }

    public static void loadClickJson(Class<?> branch, JSONObject json, String key, Object value) {
        putValidatedValue(branch.getName() + ".getClickJson", json, key, value);
    }

    public static void loadParseJson(Class<?> branch, JSONObject json, String key, Object value) {
        putValidatedValue(branch.getName() + ".getParseJson", json, key, value);
    }

    public static void loadRemovalJson(Class<?> branch, JSONObject json, String key, Object value) {
        putValidatedValue(branch.getName() + ".getRemovalJson", json, key, value);
    }
}
