/*
 * Named SearchTracerBase subclass that only forwards its name upward.
 */
package app.cache;

import app.cache.base.SearchTracerBase;

public final class DefaultAppCache extends SearchTracerBase {

    public DefaultAppCache(String name) {
        super(name);
    }
}
