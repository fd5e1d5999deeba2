/*
 * Logs, rather than throws, when a null check fails.
 */
package com.xiaomi.miglobaladsdk.internal.mediation;

import common.AdLog;

import java.util.IllegalFormatException;

public abstract class Preconditions {
    /**
     * The result of checkCondition is discarded, so callers continue even when the object is null.
     */
    public static void checkNotNull(Object object) {
        // The message has no format specifiers, so String.format ignores the extra empty argument.
        checkCondition(object, "Object can not be null.", "");
    }

    private static boolean checkCondition(Object object, String errorMessage, Object... errorMessageArgs) {
        if (object != null) {
            return true;
        } else {
            AdLog.debug("Preconditions", formatMessage(errorMessage, errorMessageArgs));
            return false;
        }
    }

    private static String formatMessage(String errorMessage, Object... errorMessageArgs) {
        // A null message becomes "null" here rather than causing a failure.
        errorMessage = String.valueOf(errorMessage);

        try {
            errorMessage = String.format(errorMessage, errorMessageArgs);
        } catch (IllegalFormatException e) {
            AdLog.debug("Preconditions", "preconditions had a format exception: " + e.getMessage());
        }

        return errorMessage;
    }
}
