package app.disposable;

/**
 * The disposables an activity holds for its lifetime; dispose() marks them all released.
 */
public final class DisposableBag {
    public final int kind;
    public volatile boolean disposed;

    public DisposableBag(int kind) {
        this.kind = kind;
    }

    public void dispose() {
        disposed = true;
    }
}
