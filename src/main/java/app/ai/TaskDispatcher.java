package app.ai;

/**
 * Implementations queue named tasks and act on flush.
 */
public interface TaskDispatcher {
    void flush();

    void submit(NamedRunnable runnable);

    /** The batching executor's name for submit. */
    default void dispatch(NamedRunnable runnable) {
        submit(runnable);
    }
}
