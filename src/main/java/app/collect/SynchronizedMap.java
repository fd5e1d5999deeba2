/*
 * Map wrapper that locks each call on the wrapper itself and forwards it to the HashMap in
 * delegate, which must be assigned before any call. Values come back cast to Collection, so a
 * non-Collection value placed in delegate directly makes get, put or remove throw
 * ClassCastException.
 */
package app.collect;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class SynchronizedMap implements Map<Object, Collection> {
    public HashMap delegate;

    @Override
    public synchronized void clear() {
        delegate.clear();
    }

    @Override
    public synchronized boolean containsKey(Object key) {
        return delegate.containsKey(key);
    }

    @Override
    public synchronized boolean containsValue(Object value) {
        return delegate.containsValue(value);
    }

    /**
     * entrySet, keySet and values hand out the HashMap's live views, and iteration over them runs
     * outside this lock, so callers must hold the wrapper's monitor for the whole iteration.
     */
    @Override
    public synchronized Set<Entry<Object, Collection>> entrySet() {
        return delegate.entrySet();
    }

    /**
     * Compares the delegate's entries with other, so a wrapper equals a plain map holding the same
     * mappings.
     */
    @Override
    public synchronized boolean equals(Object other) {
        return delegate.equals(other);
    }

    @Override
    public synchronized Collection get(Object key) {
        return (Collection) delegate.get(key);
    }

    @Override
    public synchronized int hashCode() {
        return delegate.hashCode();
    }

    @Override
    public synchronized boolean isEmpty() {
        return delegate.isEmpty();
    }

    @Override
    public synchronized Set<Object> keySet() {
        return delegate.keySet();
    }

    @Override
    public synchronized Collection put(Object key, Collection value) {
        return (Collection) delegate.put(key, value);
    }

    @Override
    public synchronized void putAll(Map<? extends Object, ? extends Collection> map) {
        delegate.putAll(map);
    }

    @Override
    public synchronized Collection remove(Object key) {
        return (Collection) delegate.remove(key);
    }

    @Override
    public synchronized int size() {
        return delegate.size();
    }

    @Override
    public synchronized Collection<Collection> values() {
        return delegate.values();
    }
}
