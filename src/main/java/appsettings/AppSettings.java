/*
 * LinkPerformanceTask subclass adding only a zero defaultValue constant.
 */
package appsettings;

import app.performance.LinkPerformanceTask;

public final class AppSettings extends LinkPerformanceTask {

    public static final int defaultValue = 0;
}
