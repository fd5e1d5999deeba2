package app.cache.base;

/**
 * All behavior comes from SearchTracerBase; the constructor only forwards the name.
 */
public final class SearchSourceBridge extends SearchTracerBase {
    public SearchSourceBridge(String str) {
        super(str);
    }

}
