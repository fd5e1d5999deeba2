// Stand-in for Guava's future type as the app names it: Guava's ListenableFuture.
package com.google.common.util.concurrent;

public interface N_2<V> extends ListenableFuture<V> {
    /** addListener under its short name. */
    default void c(Runnable listener, java.util.concurrent.Executor executor) {
        addListener(listener, executor);
    }
}
