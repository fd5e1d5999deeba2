/*
 * Holds a request, an item list, options and a tag in final fields; the list is stored exactly as
 * given, without copying.
 */
package app.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ModelEntry {
    public static final int FLAG_NONE;
    public final Request request;
    public final List items;
    public final Options options;
    public final String tag;

    static {
        FLAG_NONE = 0;
        Collections.unmodifiableList(new ArrayList(0));
    }

    public ModelEntry(Request request, List items, Options options, String tag) {
        this.request = request;
        this.items = items;
        this.options = options;
        this.tag = tag;
    }

}
