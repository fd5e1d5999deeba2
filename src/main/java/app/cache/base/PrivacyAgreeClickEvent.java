/*
 * Forwards its name upward; the static state int is class-wide and writable.
 */
package app.cache.base;

public final class PrivacyAgreeClickEvent extends SearchTracerBase {
    public static int state;

    public PrivacyAgreeClickEvent(String str) {
        super(str);
    }
}
