/*
 * Tagged SearchTracerBase subclass adding only a DEFAULT_VALUE constant set to 0.
 */
package app.probe;

import app.cache.base.SearchTracerBase;

public final class TaskProbeB extends SearchTracerBase {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    public TaskProbeB(String tag) {
        super(tag);
    }
}
