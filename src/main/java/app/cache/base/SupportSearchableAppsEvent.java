/*
 * Event tracer forwarding its name and holding a static raw ArrayList of reported packages.
 */
package app.cache.base;

import java.util.ArrayList;

public final class SupportSearchableAppsEvent extends SearchTracerBase {
    public static final ArrayList reportedPackages = new ArrayList();

    public SupportSearchableAppsEvent(String str) {
        super(str);
    }

}
