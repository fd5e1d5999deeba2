/*
 * An ExecutorService whose submit of a Callable returns a ListenableFuture rather than a plain
 * Future.
 */
package com.google.common.util.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

public interface ListeningExecutorService extends ExecutorService {
    ListenableFuture submit(Callable task);
}
