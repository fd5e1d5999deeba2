// Sentry Android's outbox integration as the app names it, with its options.
package io.sentry.android.core;

public class i_2 {
    public Object options;
}
