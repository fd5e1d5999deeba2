package app.cache.base;

import java.util.ArrayList;

public final class SearchSourceUpland extends SearchTracerBase {
    /**
     * One list shared by all instances and threads, with no locking.
     */
    public static final ArrayList shownCategories = new ArrayList();

    public SearchSourceUpland(String str) {
        super(str);
    }

}
