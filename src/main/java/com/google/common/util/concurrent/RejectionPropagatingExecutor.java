package com.google.common.util.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

/**
 * Hands tasks to the delegate; when the delegate refuses one, the future fails with that refusal
 * instead of the error reaching the caller.
 */
public final class RejectionPropagatingExecutor implements Executor {
    private final Executor delegate;
    private final AbstractFuture<?> future;

    public RejectionPropagatingExecutor(Executor delegate, AbstractFuture<?> future) {
        this.delegate = delegate;
        this.future = future;
    }

    @Override
    public void execute(Runnable command) {
        try {
            delegate.execute(command);
        } catch (RejectedExecutionException e) {
            future.setException(e);
        }
    }
}
