/*
 * Holds a value that may arrive later: b holds either the value or the sentinel d, handlers
 * registered before arrival are chained into a, and handlers registered after arrival are called
 * at once.
 */
package com.google.firebase.components;

import deferred.DeferredProvider;
import deferred.DeferredValue;
import app.dispatch.MultiTaskHandler;
import provider.Sentinel;

public final class OptionalDeferredValue implements DeferredValue {
    public static final MultiKindInsetsListener c = new MultiKindInsetsListener(0);
    public static final Sentinel d = new Sentinel(2);

    /**
     * The handler chain waiting for the value; the constructor's handler is its first link.
     */
    public DeferredProvider a;

    /**
     * Volatile so the unlocked read in whenAvailable sees a value set on another thread.
     */
    public volatile DeferredValue b;

    public OptionalDeferredValue(MultiKindInsetsListener handler, DeferredValue deferredValue) {
        this.a = handler;
        this.b = deferredValue;
    }

    public final void whenAvailable(DeferredProvider deferredProvider) {
        DeferredValue deferredValue = this.b;
        Sentinel sentinel = d;
        if (deferredValue == sentinel) {
            DeferredValue availableValue = null;
            synchronized (this) {
                // Re-read under the lock, since b may have changed after the unlocked read.
                deferredValue = this.b;
                if (deferredValue == sentinel) {
                    // Not available yet: chain the new handler after the pending ones.
                    DeferredProvider previousHandler = this.a;
                    this.a = new MultiTaskHandler(23, previousHandler, deferredProvider);
                } else {
                    availableValue = deferredValue;
                }
            }
            // The handler is called outside the lock.
            if (availableValue != null) {
                deferredProvider.onDeferredValue(deferredValue);
            }
            return;
        }
        deferredProvider.onDeferredValue(deferredValue);
    }

    @Override // deferred.DeferredValue
    public final Object get() {
        // Before arrival b is still d, so this returns d's get().
        return this.b.get();
    }
}
