/*
 * Lazily created singleton that turns a cost measurement into an insertion-ordered map of named
 * fields. getInstance returns the single instance, built on first access under the lock of
 * LazyThreadSafetyMode.SYNCHRONIZED.
 */
package app.stats;

import app.cache2.SharedCache;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class StatsReporter {
    public static final Lazy<StatsReporter> instance = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, StatsReporter::new);

    public static StatsReporter getInstance() {
        return instance.getValue();
    }

    public final void reportFunctionCost(int status, long costTime, String functionName, String errorMsg) {
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        linkedHashMap.put("functionName", functionName);
        linkedHashMap.put("status", Integer.valueOf(status));
        linkedHashMap.put("costTime", Long.valueOf(costTime));
        // A null errorMsg is stored as an empty string, so the map never holds null for that key.
        if (errorMsg == null) {
            errorMsg = "";
        }
        linkedHashMap.put("errorMsg", errorMsg);
        ConcurrentHashMap cache = SharedCache.cache;
    }

    public final void reportCost(int status, long costTime, String errorMsg) {
        // Same fields as reportFunctionCost, minus functionName.
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        linkedHashMap.put("status", Integer.valueOf(status));
        linkedHashMap.put("costTime", Long.valueOf(costTime));
        if (errorMsg == null) {
            errorMsg = "";
        }
        linkedHashMap.put("errorMsg", errorMsg);
        ConcurrentHashMap cache = SharedCache.cache;
    }
}
