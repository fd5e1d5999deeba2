/*
 * Wraps a waiting continuation so that handing it a permit also stores token as its
 * SemaphoreLock's owner in SemaphoreLock.OWNER. b stores the owner and then resumes, while m tries
 * the resume first. Both attach a CancellationHandler bound to this wrapper. Every other call
 * passes straight through to the wrapped continuation.
 */
package app.concurrent.semaphore;

import Fc.R0_2;
import Fc.k_2;
import Fc.l_2;

import Lc.t_2;
import Lc.v_2;

import kotlin.Unit;

public final class SemaphoreContinuation implements k_2, R0_2 {
    public final l_2 continuation;
    public final SemaphoreLock semaphore;
    public final Object token;

    public SemaphoreContinuation(SemaphoreLock semaphore, l_2 continuation, Object token) {
        this.semaphore = semaphore;
        this.continuation = continuation;
        this.token = token;
    }

    @Override
    public final void a(t_2 segment, int index) {
        this.continuation.a(segment, index);
    }

    @Override
    public final jc.h_2 getContext() {
        return this.continuation.k;
    }

    @Override
    public final void b(Object obj, tc.l_2 onCancellation) {
        Unit value = (Unit) obj;
        // The owner is written before the resume is handed on, so it is already in place when the
        // wrapped continuation is resumed.
        SemaphoreLock.OWNER.set(this.semaphore, this.token);
        CancellationHandler cancellationHandler = new CancellationHandler(this.semaphore, this, 0);
        this.continuation.b(value, cancellationHandler);
    }

    @Override
    public final v_2 m(Object obj, tc.l_2 onCancellation) {
        Unit value = (Unit) obj;
        // This handler is built like the one in b except for its last argument, 1 instead of 0.
        CancellationHandler cancellationHandler = new CancellationHandler(this.semaphore, this,1);
        v_2 resumeToken = continuation.E(value, cancellationHandler);
        // The owner is recorded only when the resume attempt succeeded.
        if (resumeToken != null) {
            SemaphoreLock.OWNER.set(this.semaphore, this.token);
        }
        return resumeToken;
    }

    @Override
    public final void o(Object obj) {
        this.continuation.o(obj);
    }

    @Override
    public final void resumeWith(Object obj) {
        this.continuation.resumeWith(obj);
    }
}
