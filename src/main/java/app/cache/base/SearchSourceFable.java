package app.cache.base;

/**
 * Inherits params, extra params and reporters unchanged from SearchTracerBase.
 */
public final class SearchSourceFable extends SearchTracerBase {
    public SearchSourceFable(String str) {
        super(str);
    }

}
