package app.finder;

import app.search6.ViewFader;

/**
 * A search asked for while the app data was still loading. It runs once the load is done and then
 * searches as startSearch would have.
 */
public final class PendingSearch implements Runnable {
    public final NativeAppSearch search;
    public final String query;
    public final int limit;
    public final ViewFader callback;
    public final int kind;

    public PendingSearch(NativeAppSearch search, String query, int limit, ViewFader callback, int kind) {
        this.search = search;
        this.query = query;
        this.limit = limit;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        search.startSearch(query, limit, callback);
    }
}
