package app.cache.base;

/**
 * All behavior comes from SearchTracerBase; the constructor only forwards the name.
 */
public final class SearchSourceDiscover extends SearchTracerBase {
    public SearchSourceDiscover(String str) {
        super(str);
    }

}
