package app.finder;

import java.util.concurrent.CancellationException;

/**
 * Scope of one AppLoader run: it may only be opened by the engine's current loader, and closing
 * it releases that loader.
 */
public final class CarouselItemCache implements AutoCloseable {
    public final RecallEngine loader;
    private final AppLoader task;

    public CarouselItemCache(RecallEngine loader, AppLoader task) {
        synchronized (loader.lock) {
            if (loader.loaderTask != task) {
                throw new CancellationException("Loader already stopped");
            }
        }
        this.loader = loader;
        this.task = task;
    }

    @Override
    public void close() {
        synchronized (loader.lock) {
            if (loader.loaderTask == task) {
                loader.loaderTask = null;
            }
        }
    }
}
