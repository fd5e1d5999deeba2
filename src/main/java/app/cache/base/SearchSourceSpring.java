package app.cache.base;

/**
 * All behavior comes from SearchTracerBase; the constructor only forwards the name.
 */
public final class SearchSourceSpring extends SearchTracerBase {
    public SearchSourceSpring(String str) {
        super(str);
    }

}
