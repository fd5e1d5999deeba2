package app.cache.base;

/**
 * Adds nothing to SearchTracerBase; the given name is passed straight up.
 */
public final class SearchSourceAtlas extends SearchTracerBase {
    public SearchSourceAtlas(String str) {
        super(str);
    }

}
