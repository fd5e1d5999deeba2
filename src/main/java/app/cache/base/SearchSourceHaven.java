package app.cache.base;

/**
 * All behavior comes from SearchTracerBase; the constructor only forwards the name.
 */
public final class SearchSourceHaven extends SearchTracerBase {
    public SearchSourceHaven(String str) {
        super(str);
    }

}
