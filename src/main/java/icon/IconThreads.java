package icon;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The icon work's own thread: icon cache clears run here, one at a time, off the main thread.
 */
public final class IconThreads {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "icon");
        thread.setDaemon(true);
        return thread;
    });
}
