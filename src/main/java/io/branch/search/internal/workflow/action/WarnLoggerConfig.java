/*
 * A fixed logging configuration whose one shared instance reports WARN and returns the writer that
 * LoggerBridge.WRITER held when this class was initialised.
 */
package io.branch.search.internal.workflow.action;

import app.search3.LogConfig;
import app.search3.LogLevel;
import app.search3.LogWriter;

/**
 * Logging configuration at WARN level.
 */
public final class WarnLoggerConfig implements LogConfig {

    public static final WarnLoggerConfig INSTANCE = new WarnLoggerConfig();

    public static final LogLevel LEVEL = LogLevel.WARN;

    public static final LogWriter WRITER = LoggerBridge.WRITER;

    @Override
    public LogWriter getWriter() {
        return WRITER;
    }

    @Override
    public LogLevel getLevel() {
        return LEVEL;
    }
}
