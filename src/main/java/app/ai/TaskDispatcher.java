package app.ai;

/**
 * Implementations queue named tasks and act on flush.
 */
public interface TaskDispatcher {
    void flush();

    void submit(NamedRunnable runnable);
}
