package app.cache.base;

/**
 * All behavior comes from SearchTracerBase; the constructor only forwards the name.
 */
public final class SearchSourceFolio extends SearchTracerBase {
    public SearchSourceFolio(String str) {
        super(str);
    }

}
