package app.cache.base;

public final class SearchEventX extends SearchTracerBase {
    public static String sessionUuid;

    public SearchEventX(String str) {
        super(str);
    }
}
