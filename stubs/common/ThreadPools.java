// Stand-in for the mediation ad SDK's thread pools (not served by any registry): one cached pool
// for the SDK's work, one serial executor for its callbacks.
package common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadPools {
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    public static final ExecutorService executor = EXECUTOR;
    public static final ExecutorService backgroundExecutor = EXECUTOR;
    public static final ExecutorService callbackExecutor = Executors.newSingleThreadExecutor();

    private ThreadPools() {
    }
}
