package app.cache.base;

/**
 * Adds nothing to SearchTracerBase; the given name is passed straight up.
 */
public final class SearchSourceCrest extends SearchTracerBase {
    public SearchSourceCrest(String str) {
        super(str);
    }

}
