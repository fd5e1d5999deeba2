package app.cache.base;

/**
 * Inherits params, extra params and reporters unchanged from SearchTracerBase.
 */
public final class SearchSourcePrairie extends SearchTracerBase {
    public static final int $stable;

    static {
        $stable = 0;
    }

    public SearchSourcePrairie(String str) {
        super(str);
    }

}
