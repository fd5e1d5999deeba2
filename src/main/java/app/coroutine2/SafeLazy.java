package app.coroutine2;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import app.task.Task;

public final class SafeLazy implements Lazy, Serializable {
    public static final AtomicReferenceFieldUpdater valueUpdater = AtomicReferenceFieldUpdater.newUpdater(SafeLazy.class, Object.class, "h");
    // Holds the value; valueUpdater looks this field up by name.
    public volatile Object h;
    public volatile Task initializer;

    /**
     * Threads racing here may each run the initializer, but only the first stored result is kept
     * and returned to everyone.
     */
    @Override
    public final Object getValue() {
        Object current = this.h;
        SearchInAppAdapter uninitialized = SearchInAppAdapter.UNINITIALIZED;
        if (current != uninitialized) {
            return current;
        }
        // If another thread already stored a value and cleared this field, the null branch falls
        // through and returns that value.
        Task task = this.initializer;
        if (task != null) {
            Object computed = task.invoke();
            AtomicReferenceFieldUpdater updater = valueUpdater;
            do {
                // Clearing the initializer only after a successful store lets it be
                // garbage-collected.
                if (updater.compareAndSet(this, uninitialized, computed)) {
                    this.initializer = null;
                    return computed;
                }
            } while (updater.get(this) == uninitialized);
        }
        return this.h;
    }

    @Override
    public final String toString() {
        // Reading h directly means toString never runs the initializer.
        return this.h != SearchInAppAdapter.UNINITIALIZED ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
