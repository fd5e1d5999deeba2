/*
 * The name goes straight to SearchTracerBase; type is one writable static int for all instances.
 */
package app.cache.base;

public final class PrivacyClickEvent extends SearchTracerBase {
    public static int type;

    public PrivacyClickEvent(String str) {
        super(str);
    }
}
