package app.cache.base;

import java.util.ArrayList;

public final class SearchSourceQuarry extends SearchTracerBase {
    /**
     * One list shared by all instances and threads, with no locking.
     */
    public static final ArrayList reportedChannels = new ArrayList();

    public SearchSourceQuarry(String str) {
        super(str);
    }

}
