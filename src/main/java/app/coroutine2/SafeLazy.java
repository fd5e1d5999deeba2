/*
 * Computes a value lazily on the first getValue call, caching it in h behind a compare-and-set so
 * that all concurrent callers end up seeing one stored value. The initializer may run on several
 * threads at once; only the first result stored is kept, and the initializer is then released.
 */
package app.coroutine2;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;

public final class SafeLazy implements Lazy, Serializable {
    /**
     * newUpdater throws when the class loads if h is renamed or loses its volatile modifier.
     */
    public static final AtomicReferenceFieldUpdater valueUpdater = AtomicReferenceFieldUpdater.newUpdater(SafeLazy.class, Object.class, "h");
    /** The marker h holds until the value is stored. */
    private static final Object UNINITIALIZED = new Object();
    // Holds the value; valueUpdater looks this field up by name.
    public volatile Object h = UNINITIALIZED;
    public volatile Function0 initializer;

    @Override
    public final Object getValue() {
        Object current = this.h;
        Object uninitialized = UNINITIALIZED;
        if (current != uninitialized) {
            return current;
        }
        Function0 task = this.initializer;
        if (task != null) {
            // This runs outside any lock, so racing threads may each compute a value.
            Object computed = task.invoke();
            AtomicReferenceFieldUpdater updater = valueUpdater;
            do {
                // The compare-and-set fails only when another thread has already stored a value,
                // which ends the loop and returns that value from h. For example, if threads
                // computing A and B race and B is stored first, both threads return B.
                if (updater.compareAndSet(this, uninitialized, computed)) {
                    this.initializer = null;
                    return computed;
                }
            } while (updater.get(this) == uninitialized);
        }
        return this.h;
    }

    @Override
    public final boolean isInitialized() {
        return this.h != UNINITIALIZED;
    }

    @Override
    public final String toString() {
        return this.h != UNINITIALIZED ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
