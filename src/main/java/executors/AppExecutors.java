/*
 * Holds one shared single-thread executor, whose tasks run one at a time in submission order.
 */
package executors;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** The app's shared executors. */
public final class AppExecutors {
    public static final Executor background = Executors.newSingleThreadExecutor();

    private AppExecutors() {
    }
}
