package io.branch.search.internal.network;

import org.json.JSONObject;

/**
 * Told on the main thread whether a request succeeded, with the JSON it answered.
 */
public interface ResponseCallback {
    void onResult(boolean success, JSONObject response);
}
