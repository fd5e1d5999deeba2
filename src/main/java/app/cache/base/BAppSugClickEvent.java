/*
 * Passes its name to SearchTracerBase; its static String is shared and starts null.
 */
package app.cache.base;

public final class BAppSugClickEvent extends SearchTracerBase {
    public static String sessionUuid;

    public BAppSugClickEvent(String str) {
        super(str);
    }
}
