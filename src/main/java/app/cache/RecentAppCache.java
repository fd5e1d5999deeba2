/*
 * Named SearchTracerBase subclass exposing a static list shared across every instance.
 */
package app.cache;

import app.cache.base.SearchTracerBase;

import java.util.ArrayList;

public final class RecentAppCache extends SearchTracerBase {

    public static final ArrayList entries = new ArrayList<>();

    public RecentAppCache(String name) {
        super(name);
    }
}
