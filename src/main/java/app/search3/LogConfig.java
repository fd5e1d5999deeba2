/*
 * Pairs a LogLevel with the LogWriter that logging goes to.
 */
package app.search3;

public interface LogConfig {

    LogLevel getLevel();

    LogWriter getWriter();
}
