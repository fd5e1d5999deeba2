/*
 * Log sink: debug and warn take a tag and message; error also accepts a Throwable.
 */
package app.search3;

public interface LogWriter {

    void debug(String tag, String message);

    void error(String tag, String message);

    void error(String tag, Throwable error);

    void error(String tag, Throwable error, String message);

    void warn(String tag, String message);
}
