package app.cache.base;

/**
 * Adds nothing to SearchTracerBase; the given name is passed straight up.
 */
public final class SearchSourceEcho extends SearchTracerBase {
    public SearchSourceEcho(String str) {
        super(str);
    }

}
