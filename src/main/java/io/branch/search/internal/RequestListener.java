/*
 * Callback contract for network requests. Its methods are called when a request starts and when it
 * fails, each with the request and its callback, and on a response with a map of named timing
 * numbers.
 */
package io.branch.search.internal;

import java.util.Map;

import analytics.bridge.RequestCallback;
import analytics.bridge.Subscribable;

/**
 * Reports on network requests and their responses.
 */
public interface RequestListener {

    void onRequestStarted(Subscribable request, RequestCallback callback);

    void onRequestFailed(Subscribable request, RequestCallback callback);

    void onResponse(BranchEvent response, Map<String, Number> timings);
}
