/*
 * Event tracer forwarding its name and owning a static raw HashMap shared by all instances.
 */
package app.cache.base;

import java.util.HashMap;

public final class InvalidQueryAdsImpEvent extends SearchTracerBase {
    public static final HashMap cache = new HashMap();

    public InvalidQueryAdsImpEvent(String str) {
        super(str);
    }

}
