/*
 * Holds a static delay in milliseconds that starts at 300 and ends at 150 once the static block
 * completes.
 */
package app.util7;

import app.finder5.AppFinder;
import app.finder5.FinderHolder;

public abstract class DelayConfig {
    static {
        delayMs = 300;
        boolean initialized = AppFinder.initialized;
        FinderHolder.instance.getAppContext();
        delayMs = 150;
    }

    public static int delayMs;
}
