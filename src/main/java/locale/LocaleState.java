package locale;

import java.util.Locale;

/**
 * The locale that was read last; reset() drops it after a locale or region change, so the next
 * get() reads the current one.
 */
public final class LocaleState {
    private static Locale current;

    private LocaleState() {
    }

    public static synchronized Locale get() {
        if (current == null) {
            current = Locale.getDefault();
        }
        return current;
    }

    public static synchronized void reset() {
        current = null;
    }
}
