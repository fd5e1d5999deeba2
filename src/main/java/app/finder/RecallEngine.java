package app.finder;

import io.sentry.internal.debugmeta.c_2;

import java.util.ArrayList;

/**
 * Holds the loaded apps and shortcuts. start() runs a new AppLoader on the worker thread, which
 * fills them and then calls back the registered listeners; submit() queues a task behind it.
 */
public final class RecallEngine {
    public final Object lock = new Object();
    public final ArrayList listeners = new ArrayList();
    public final SearchResult apps = new SearchResult();
    public final c_2 shortcuts = new c_2();
    public final SearchEngine searchEngine;
    public AppLoader loaderTask;
    public boolean loaded;

    public RecallEngine(SearchEngine searchEngine) {
        this.searchEngine = searchEngine;
    }

    /**
     * Stops a loader that is still running, so only the newest one marks the data loaded.
     */
    public void start() {
        synchronized (lock) {
            if (loaderTask != null) {
                synchronized (loaderTask) {
                    loaderTask.cancelled = true;
                }
            }
            LoaderCallback[] callbacks;
            synchronized (listeners) {
                callbacks = (LoaderCallback[]) listeners.toArray(new LoaderCallback[0]);
            }
            loaderTask = new AppLoader(searchEngine, apps, shortcuts, callbacks);
            searchEngine.worker.post(loaderTask);
        }
    }

    public boolean isLoaded() {
        synchronized (lock) {
            return loaded;
        }
    }

    /** Runs task on the caller's thread with the loaded data, so what it finds is there on return. */
    public void load(NativeSearchBase task) {
        task.init(searchEngine, apps, shortcuts);
        task.run();
    }

    public void submit(NativeSearchBase task) {
        task.init(searchEngine, apps, shortcuts);
        searchEngine.worker.post(task);
    }
}
