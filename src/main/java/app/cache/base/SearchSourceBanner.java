package app.cache.base;

/**
 * Plain SearchTracerBase subclass; the constructor forwards the name and nothing else.
 */
public final class SearchSourceBanner extends SearchTracerBase {
    public SearchSourceBanner(String str) {
        super(str);
    }

}
