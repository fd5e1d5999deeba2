package app.cache.base;

public final class SearchSourceEmber extends SearchTracerBase {
    /**
     * Shared by all instances and starts empty rather than null.
     */
    public static String lastValue = "";

    public SearchSourceEmber(String str) {
        super(str);
    }

}
