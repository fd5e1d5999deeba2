/*
 * Forwards the name upward; enabled is a shared static boolean, false until set.
 */
package app.cache.base;

public final class SearchEventState extends SearchTracerBase {
    public static boolean enabled;

    public SearchEventState(String str) {
        super(str);
    }
}
