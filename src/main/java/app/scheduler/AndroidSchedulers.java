package app.scheduler;

public abstract class AndroidSchedulers {

    public static final HandlerScheduler mainThreadScheduler;

    static {
        HandlerScheduler scheduler;
        // Any failure here is rethrown, unchecked ones as they are, and aborts class
        // initialization.
        try {
            scheduler = MainScheduler.mainScheduler;
            if (scheduler == null)
                throw new NullPointerException("Scheduler Callable returned null");

        } catch (Throwable e) {
            if (e instanceof Error) {
                throw (Error) e;
            }
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        }

        mainThreadScheduler = scheduler;
    }

    /** The scheduler that runs on the main thread's handler. */
    public static HandlerScheduler mainThread() {
        return mainThreadScheduler;
    }
}
