package app.cache.base;

/**
 * Thin subclass: the constructor only hands the name to SearchTracerBase.
 */
public final class SearchSourceCompass extends SearchTracerBase {
    public SearchSourceCompass(String str) {
        super(str);
    }

}
