/*
 * A minimal Continuation that runs in the empty coroutine context and, when resumed, stores the
 * result object and drops its completion link rather than forwarding to it. The coroutineBody and
 * coroutineScope fields are not touched by either method here.
 */
package app.coroutine2;

import app.presenter.AlteFenPresenter;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public final class ResumableContinuation implements Continuation {
    public AlteFenPresenter coroutineBody;
    public Unit coroutineScope;
    public Continuation completion;
    public Object result;

    @Override
    public final CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }

    @Override
    public final void resumeWith(Object obj) {
        // After resumption the object no longer references the continuation it was given, and
        // result holds whatever was passed in, whether a value or a failure.
        this.completion = null;
        this.result = obj;
    }
}
