// Sentry's send-fire-and-forget factory as the app names it: builds a sender for the outbox dir.
package io.sentry;

import io.sentry.android.core.SentryAndroidOptions;

public interface SendFireAndForgetFactory {
    Object create(SentryAndroidOptions options);

    static boolean hasValidPath(String dirPath, ILogger logger) {
        if (dirPath == null || dirPath.isEmpty()) {
            logger.log(SentryLevel.INFO, "No cached dir path is defined in options.");
            return false;
        }
        return true;
    }
}
