/*
 * Process-wide concurrent set of entries, shared through one static field.
 */
package app.task;

import java.util.concurrent.ConcurrentHashMap;

public abstract class SetHolder {
    public static final ConcurrentHashMap.KeySetView entries = ConcurrentHashMap.newKeySet();
}
