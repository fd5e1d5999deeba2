package app.search5;

import app.search3.LogConfig;
import io.branch.search.internal.workflow.action.WarnLoggerConfig;

/**
 * The logging configuration the search database and matching code log through; the repository
 * sets it when it starts.
 */
public abstract class SearchConfigHolder {
    public static LogConfig config = WarnLoggerConfig.INSTANCE;

    public static LogConfig getConfig() {
        return config;
    }
}
