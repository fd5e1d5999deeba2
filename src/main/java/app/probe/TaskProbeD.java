/*
 * SearchTracerBase subclass whose constructor just passes the tag to the base class.
 */
package app.probe;

import app.cache.base.SearchTracerBase;

public final class TaskProbeD extends SearchTracerBase {

    public TaskProbeD(String tag) {
        super(tag);
    }
}
