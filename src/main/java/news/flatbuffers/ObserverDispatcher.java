/*
 * pendingBatches is a queue of IntArrayHolder batches guarded by its own monitor, and observers
 * maps an Integer id to a collection of DataObserver, read under the SynchronizedMap's monitor.
 * run drains batches until the queue is empty, then clears running and returns. The finally block
 * also clears running when an observer throws.
 */
package news.flatbuffers;

import app.collect.SynchronizedMap;

import io.objectbox.BoxStore;
import io.objectbox.reactive.DataObserver;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.HashMap;

/**
 * Drains queued id batches and hands each id's entity class to the observers registered for it.
 */
public final class ObserverDispatcher implements Runnable {
    /**
     * Cleared whenever run exits; volatile so that other threads see that the drain loop stopped.
     */
    public volatile boolean running;
    /**
     * Maps an Integer id to the collection of observers registered for it.
     */
    public final SynchronizedMap observers;
    public final ArrayDeque pendingBatches;
    public final BoxStore store;

    public ObserverDispatcher(BoxStore boxStore) {
        HashMap map = new HashMap<>();
        SynchronizedMap synchronizedMap = new SynchronizedMap();
        // The backing HashMap is assigned straight to the wrapper's field, so every lookup below
        // goes through map.map while holding the wrapper's lock.
        synchronizedMap.map = map;
        this.observers = synchronizedMap;
        this.pendingBatches = new ArrayDeque<>();
        this.store = boxStore;
    }

    @Override
    public final void run() {
        try {
            while (true) {
                IntArrayHolder intArrayHolder;
                synchronized (this.pendingBatches) {
                    intArrayHolder = (IntArrayHolder) this.pendingBatches.pollFirst();
                    // running is cleared while the queue lock is held, so any code that also locks
                    // pendingBatches sees the empty check and the flag change together.
                    if (intArrayHolder == null) {
                        this.running = false;
                        return;
                    }
                }
                for (int i : intArrayHolder.values) {
                    SynchronizedMap map = this.observers;
                    Integer valueOf = Integer.valueOf(i);
                    Collection collection;
                    synchronized (map) {
                        // Only the lookup is locked; the collection itself is iterated outside the
                        // lock.
                        collection = (Collection) map.map.get(valueOf);
                    }
                    // Ids with no observers, or with an empty collection, are skipped without
                    // touching the store.
                    if (collection != null && !collection.isEmpty()) {
                        Class entityClass = this.store.J(i);
                        try {
                            for (DataObserver<Class> observer : (Collection<DataObserver<Class>>) collection) {
                                // each observer is handed the entity class
                                observer.onData(entityClass);
                            }
                        } catch (RuntimeException e) {
                            // One failing observer stops the whole drain: the exception is
                            // wrapped, printed and rethrown, the remaining observers and batches
                            // wait for a later run, and the finally block clears running.
                            RuntimeException exception = new RuntimeException("Observer failed while processing data for " + entityClass + ". Consider using an ErrorObserver");
                            exception.printStackTrace();
                            throw exception;
                        }
                    }
                }
            }
        } finally {
            this.running = false;
        }
    }
}
