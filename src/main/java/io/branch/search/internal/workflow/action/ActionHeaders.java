package io.branch.search.internal.workflow.action;

import okhttp3.Request;

import java.util.Map;

/**
 * Helpers for adding headers to a request.
 */
public abstract class ActionHeaders {

    /**
     * Delegates straight to applyHeaders with the same arguments.
     */
    public static final Request.Builder addHeaders(Request.Builder request, Map<String, String> headers){
        return applyHeaders(request, headers);
    }

    /**
     * Adds the JSON Accept header and then any given headers to the request.
     */
    public static final Request.Builder applyHeaders(Request.Builder request, Map<String, String> headers){
        // Accept is added before the caller's headers, so a caller-supplied Accept is added after
        // it. The request is changed in place and also returned.
        request.addHeader("Accept", "application/json");
        // A null map is allowed; only the Accept header is then added.
        if (headers != null) {
            for (Map.Entry<String,String> entry : headers.entrySet()){
                request.addHeader(entry.getKey(), entry.getValue());
            }
        }
        return request;
    }
}
