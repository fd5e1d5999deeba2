/*
 * Event tracer forwarding its name to SearchTracerBase, with a final sourceId of 0.
 */
package app.cache.base;

public final class SearchAutocompleteShowEvent extends SearchTracerBase {
    public static final int sourceId;

    static {
        sourceId = 0;
    }

    public SearchAutocompleteShowEvent(String str) {
        super(str);
    }

}
