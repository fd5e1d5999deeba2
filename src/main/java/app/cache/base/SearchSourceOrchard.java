package app.cache.base;

import java.util.HashMap;

public final class SearchSourceOrchard extends SearchTracerBase {
    /**
     * Shared unordered map with no locking; iteration order is not stable.
     */
    public static final HashMap cache = new HashMap();

    public SearchSourceOrchard(String str) {
        super(str);
    }

}
