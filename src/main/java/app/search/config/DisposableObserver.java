/*
 * Forwards every event to the downstream observer while tracking two resources: the upstream
 * Disposable from onSubscribe, and the scheduled task kept as this object's own AtomicReference
 * value.
 */
package app.search.config;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

public final class DisposableObserver extends AtomicReference implements Observer, Disposable {
    public final Observer downstream;
    public final AtomicReference<Disposable> upstream;

    public DisposableObserver(Observer observer) {
        this.downstream = observer;
        this.upstream = new AtomicReference<>();
    }

    @Override
    public final void onComplete() {
        this.downstream.onComplete();
    }

    @Override
    public final void onError(Throwable th2) {
        this.downstream.onError(th2);
    }

    @Override
    public final void onNext(Object obj) {
        this.downstream.onNext(obj);
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
        // Replacing an earlier upstream disposes it, and if this field is already disposed, the
        // new one is disposed at once.
        DisposableHelper.set(this.upstream, disposable);
    }

    @Override
    public final void dispose() {
        // Releases both the upstream subscription and the scheduled task.
        DisposableHelper.dispose(this.upstream);
        DisposableHelper.dispose(this);
    }

    @Override
    public final boolean isDisposed() {
        // Only the self-held task reference is checked, not upstream.
        return DisposableHelper.isDisposed((Disposable) get());
    }
}
