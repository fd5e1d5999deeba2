/*
 * Holds the JSON media type given to rewritten response bodies and an unmodifiable, case-sensitive
 * set of the custom header names that the interceptors add or read.
 */
package io.branch.search.internal.transport;

import okhttp3.MediaType;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;


public abstract class TransportConstants {

    public static final MediaType jsonMediaType = MediaType.get("application/json; charset=utf-8");

    public static final Set<String> internalHeaders = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "X-Branch-Encryption",
            "X-Branch-IV",
            "X-Branch-API-Call-Size",
            // interceptors:
            "X-Branch-Retry",
            "X-Branch-Analytics-Payload"
    )));
}
