package app.finder;

import io.sentry.internal.debugmeta.c_2;

/**
 * A task on the finder's app data. RecallEngine.submit hands it the engine, the loaded apps and
 * the loaded shortcuts, and then runs it on the search worker thread.
 */
public abstract class NativeSearchBase implements Runnable {
    private SearchEngine searchEngine;
    private SearchResult searchResult;
    private c_2 shortcuts;

    final void init(SearchEngine searchEngine, SearchResult searchResult, c_2 shortcuts) {
        this.searchEngine = searchEngine;
        this.searchResult = searchResult;
        this.shortcuts = shortcuts;
    }

    @Override
    public final void run() {
        run(searchEngine, searchResult, shortcuts);
    }

    public abstract void run(SearchEngine searchEngine, SearchResult searchResult, c_2 shortcuts);
}
