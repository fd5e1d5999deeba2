package app.cache.base;

public final class SearchSourceEmber extends SearchTracerBase {
    /**
     * Shared by all instances and starts empty rather than null.
     */
    public static String text = "";

    public SearchSourceEmber(String str) {
        super(str);
    }

}
