package io.branch.search.internal.analytics;

import io.branch.search.internal.BranchSearchCore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AnalyticsLog {

    public static class LogRecord {
        public final String tag;
        public final String message;
        public final Map extras;

        public LogRecord(String tag, String message, Map extras, Throwable throwable) {
            this(tag, buildMessage(message, throwable), extras);
        }

        /**
         * The throwable must be non-null. A null message becomes "". Each cause is appended in
         * turn. For example, message "x" with IOException("a") caused by EOFException("b") gives
         * "x IOException: a caused by EOFException: b".
         */
        public static String buildMessage(String message, Throwable throwable) {
            StringBuilder sb = new StringBuilder();
            sb.append(message == null ? "" : message).append(" ")
                    .append(throwable.getClass().getSimpleName()).append(": ")
                    .append(throwable.getMessage());
            Throwable cause = throwable.getCause();
            while (cause != null) {
                sb.append(" caused by ")
                        .append(cause.getClass().getSimpleName()).append(": ")
                        .append(cause.getMessage());
                cause = cause.getCause();
            }
            return sb.toString();
        }

        public LogRecord(String tag, String message, Map extras) {
            this.tag = tag; this.message = message; this.extras = extras;
        }
    }

    /**
     * Buffers logs made before BranchSearchCore exists. Guarded by its own monitor.
     */
    public static final List pendingLogs = new ArrayList<>();

    public static void log(String tag, String message, Throwable throwable, Map extras) {
        dispatch(new LogRecord(tag, message, extras, throwable));
    }

    /**
     * The message is null, so the text starts with a space followed by the exception name.
     */
    public static void log(String tag, Throwable t) {
        log(tag, null, t);
    }

    public static void log(String tag, String message, Throwable throwable) {
        dispatch(new LogRecord(tag, message, null, throwable));
    }

    public static void log(String tag, String message) {
        dispatch(new LogRecord(tag, message, null));
    }

    /**
     * Without an instance, the record is queued instead of sent.
     */
    public static void dispatch(final LogRecord log) {
        BranchSearchCore core = BranchSearchCore.getInstance();
        if (core != null) {
            // First we check if Branch has been initialized already
            core.logWithMap(log.tag, log.message, log.extras);
        } else {
            // If not, add to a temporary store for later.
            synchronized (pendingLogs) {
                // We synchronize here because we may call an event as Branch is being initialized.
                // The store will be flushed when initialization is finished.
                BranchSearchCore inner = BranchSearchCore.getInstance();
                // Checked again under the lock in case initialization finished, and flushed the
                // queue, after the first check.
                if (inner != null) {
                    inner.logWithMap(log.tag, log.message, log.extras);
                } else {
                    // If too large, we forget about the oldest one.
                    if (pendingLogs.size() > 100) {
                        pendingLogs.remove(0);
                    }
                    pendingLogs.add(log);
                }
            }
        }
    }

    /**
     * Replays in arrival order, then empties the buffer so nothing is sent twice.
     */
    public static void flushPending(BranchSearchCore instance) {
        synchronized (pendingLogs) {
            // We synchronize here because we may call an event as Branch is being initialized.
            for (LogRecord log : (List<LogRecord>) pendingLogs) {
                instance.logWithMap(log.tag, log.message, log.extras);
            }
            pendingLogs.clear();
        }
    }
}
