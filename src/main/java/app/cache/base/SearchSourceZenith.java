package app.cache.base;

/**
 * Inherits params, extra params and reporters unchanged from SearchTracerBase.
 */
public final class SearchSourceZenith extends SearchTracerBase {
    public SearchSourceZenith(String str) {
        super(str);
    }

}
