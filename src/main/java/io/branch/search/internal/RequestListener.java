package io.branch.search.internal;

import java.util.Map;

import network.NetworkRequest;
import analytics.bridge.RequestCallback;

/**
 * Reports on network requests and their responses.
 */
public interface RequestListener {

    void onRequestStarted(NetworkRequest request, RequestCallback callback);

    void onRequestFailed(NetworkRequest request, RequestCallback callback);

    /**
     * timings is a raw Map, so its key and value types are not checked when compiling.
     */
    void onResponse(BranchEvent response, Map timings);
}
