// Sentry's no-op logger holder as the app names it.
package io.sentry;

public final class e0_2 {
    public static final ILogger g = NoOpLogger.getInstance();

    private e0_2() {
    }
}
