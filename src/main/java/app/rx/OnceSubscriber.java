/*
 * Lets an RxJava observer accept exactly one upstream Disposable and dispose it on request.
 * onSubscribe stores the first Disposable atomically in a shared reference. dispose and isDisposed
 * act on that same reference through DisposableHelper's DISPOSED sentinel.
 */
package app.rx;

import starter.ActivityStarter;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import io.reactivex.exceptions.ProtocolViolationException;

import io.reactivex.internal.disposables.DisposableHelper;

import files.FileNamesKt;

import java.util.concurrent.atomic.AtomicReference;

public abstract class OnceSubscriber
    implements Disposable, Observer {
  public final AtomicReference
      state = new AtomicReference();


  @Override
  public final void onSubscribe(Disposable disposable) {
    AtomicReference reference = this.state;
    Class<? extends OnceSubscriber> ownClass =
        getClass();
    // The loop retries only when the swap fails but the slot reads null again. A later disposable
    // is disposed at once; it is reported as a protocol violation unless the slot already holds
    // DISPOSED.
    while (!reference.compareAndSet(
        null, disposable) &&
        reference.get() != null) {
      disposable.dispose();
      if (reference.get() !=
          DisposableHelper.DISPOSED) {
        ActivityStarter.reportError(
            new ProtocolViolationException(FileNamesKt.concat(
                "It is not allowed to subscribe with a(n) ",
                ownClass.getName(),
                " multiple times. Please create a fresh instance of ",
                ownClass.getName(),
                " and subscribe that to the target source instead."
                    )));
        return;
      }
      return;
    }
  }

  @Override
  public final void dispose() {
    DisposableHelper.dispose(
        this.state);
  }

  @Override
  public final boolean isDisposed() {
    // This is true only after dispose has stored the sentinel, not merely after a subscription.
    return this.state.get() == DisposableHelper.DISPOSED;
  }
}
