package app.cache.base;

/**
 * Plain SearchTracerBase subclass; the constructor forwards the name and nothing else.
 */
public final class SearchSourceFjord extends SearchTracerBase {
    public SearchSourceFjord(String str) {
        super(str);
    }

}
