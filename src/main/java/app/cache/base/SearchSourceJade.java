package app.cache.base;

/**
 * Inherits params, extra params and reporters unchanged from SearchTracerBase.
 */
public final class SearchSourceJade extends SearchTracerBase {
    public SearchSourceJade(String str) {
        super(str);
    }

}
