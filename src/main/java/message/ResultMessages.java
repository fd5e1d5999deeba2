package message;

import java.util.HashMap;
import java.util.Map;

/**
 * The default detail text of each result code that the finder's search components hand back with a
 * MultiImageHolder. Codes come in fours per request: success, failure, no results, cancelled (zero
 * state 1-4, search 5-8, app store 9-12, auto-suggest 14-17), then an empty list per request
 * (20-23); 13 and 18 mean the component does not serve the request.
 */
public final class ResultMessages {
    public static final Map<Integer, String> defaults = new HashMap<>();

    static {
        String[] requests = {"zero state", "search", "app store", "auto suggest"};
        int[] firstCodes = {1, 5, 9, 14};
        for (int i = 0; i < requests.length; i++) {
            defaults.put(firstCodes[i], requests[i] + " request succeeded");
            defaults.put(firstCodes[i] + 1, requests[i] + " request failed");
            defaults.put(firstCodes[i] + 2, requests[i] + " request returned no results");
            defaults.put(firstCodes[i] + 3, requests[i] + " request was cancelled");
            defaults.put(20 + i, requests[i] + " request returned an empty list");
        }
        defaults.put(13, "request not supported by this component");
        defaults.put(18, "request not supported by this component");
    }

    private ResultMessages() {
    }
}
