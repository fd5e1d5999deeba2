/*
 * Holds a single static LinkedHashMap, kept in insertion order, shared by all callers in the
 * process.
 */
package app.ads4;

import java.util.LinkedHashMap;

public abstract class AdRegistry {
    public static final LinkedHashMap registry = new LinkedHashMap();
}
