/*
 * Exposes one static ConcurrentHashMap that code anywhere in the process can read and write from
 * several threads.
 */
package app.cache2;

import java.util.concurrent.ConcurrentHashMap;

public abstract class SharedCache {
   public static final ConcurrentHashMap cache = new ConcurrentHashMap();
}
