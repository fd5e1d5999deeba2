package app.cache.base;

import java.util.ArrayList;

/**
 * Shared static list container.
 */
public abstract class SharedLists {

    /**
     * A single list for the whole process, not synchronized for concurrent use.
     */
    public static final ArrayList pendingEvents = new ArrayList();
}
