package app.cache.base;

import java.util.LinkedHashSet;

public final class SearchSourceLagoon extends SearchTracerBase {
    /**
     * Keeps insertion order and drops duplicates; shared by all instances without locking.
     */
    public static final LinkedHashSet seenKeys;

    public static String lastValue;

    public SearchSourceLagoon(String str) {
        super(str);
    }

    static {
        System.currentTimeMillis();
        lastValue = "";
        seenKeys = new LinkedHashSet();
    }

}
