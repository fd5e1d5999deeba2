package bytestring;

/**
 * A timeout that the watchdog thread fires: the queue hangs off {@link #head}, ordered by
 * deadline, and is guarded by this class's monitor.
 */
public abstract class Task {
    /** The queue's head node; the watchdog clears it and exits once the queue stays empty. */
    public static Task head;

    public Task next;
    /** Deadline, in System.nanoTime() units. */
    public long timeoutAt;

    /** Called on the watchdog thread once the deadline passes. */
    public abstract void onTimeout();
}
