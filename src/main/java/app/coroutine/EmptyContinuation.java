/*
 * A continuation with an empty coroutine context whose resumeWith discards any result, so
 * completing through it has no effect.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.CoroutineContext;

import kotlin.coroutines.EmptyCoroutineContext;

public final class EmptyContinuation implements Continuation {
    @Override
    public final CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }

    @Override
    public final void resumeWith(Object result) {
    }
}
