/*
 * SearchTracerBase subclass whose constructor only forwards the tag to its base.
 */
package app.probe;

import app.cache.base.SearchTracerBase;

public final class TaskProbeE extends SearchTracerBase {

    public TaskProbeE(String tag) {
        super(tag);
    }

}
