package app.finder;

import app.search6.ViewFader;

import io.sentry.internal.debugmeta.c_2;

import java.util.List;

/**
 * The zero-query search (no search text) on the loaded app data: it hands the apps and shortcuts
 * to a ZeroQueryTask on the searcher's dispatcher.
 */
public final class ZeroSearchTask extends NativeSearchBase {
    public final NativeAppSearch searcher;
    public final ViewFader callback;
    public final int limit;
    public final List topApps;
    public final int mode;

    public ZeroSearchTask(NativeAppSearch searcher, ViewFader callback, int limit, List topApps, int mode) {
        this.searcher = searcher;
        this.callback = callback;
        this.limit = limit;
        this.topApps = topApps;
        this.mode = mode;
    }

    @Override
    public void run(SearchEngine searchEngine, SearchResult searchResult, c_2 shortcuts) {
        searcher.listener.submit(new ZeroQueryTask(searcher, topApps, searchResult, limit, mode, shortcuts, callback));
    }
}
