package app.cache.base;

/**
 * Adds nothing to SearchTracerBase; the given name is passed straight up.
 */
public final class SearchSourceYard extends SearchTracerBase {
    public SearchSourceYard(String str) {
        super(str);
    }

}
