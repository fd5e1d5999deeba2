package app.news;

import java.util.ArrayList;

public abstract class NewsCache {
    /**
     * Shared, static and unsynchronized. Every access must happen on one thread or be guarded by
     * the caller.
     */
    public static final ArrayList items = new ArrayList();
}
