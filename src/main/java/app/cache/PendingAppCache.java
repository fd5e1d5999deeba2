/*
 * Named SearchTracerBase subclass that adds one public static flag, initialized.
 */
package app.cache;

import app.cache.base.SearchTracerBase;

public final class PendingAppCache extends SearchTracerBase {

    public static boolean initialized;

    public PendingAppCache(String name) {
        super(name);
    }
}
