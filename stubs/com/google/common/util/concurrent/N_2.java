// Stand-in for Guava's future type as the app names it: Guava's ListenableFuture.
package com.google.common.util.concurrent;

public interface N_2<V> extends ListenableFuture<V> {
}
