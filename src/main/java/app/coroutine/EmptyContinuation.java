package app.coroutine;

import coroutines.context.Continuation;

import coroutines.context.CoroutineContext;

import coroutines.context.EmptyContext;

/**
 * A continuation with an empty context that discards any result it is resumed with.
 */
public final class EmptyContinuation implements Continuation {
    @Override
    public final CoroutineContext getContext() {
        return EmptyContext.INSTANCE;
    }

    @Override
    public final void resumeWith(Object result) {
    }
}
