package app.cache.base;

/**
 * Thin subclass: the constructor only hands the name to SearchTracerBase.
 */
public final class SearchSourceGarden extends SearchTracerBase {
    public SearchSourceGarden(String str) {
        super(str);
    }

}
