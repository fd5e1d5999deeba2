/*
 * Engine callback for a typed query: when the engine delivers results, it either forwards them to
 * a KeySearchTask on the searcher's dispatcher or reports a null result.
 */
package app.finder;

import logging.Logger;

import io.sentry.internal.debugmeta.c_2;

public final class NormalQueryTask extends NativeSearchBase {
    public final NativeAppSearch searcher;
    public final int limit;
    public final String query;

    public NormalQueryTask(NativeAppSearch searcher, String query, int limit) {
        this.searcher = searcher;
        this.query = query;
        this.limit = limit;
    }

    @Override
    public final void run(SearchEngine searchEngine, SearchResult searchResult, c_2 shortcutData) {
        // A searcher with no callback has nowhere to report, so the results are dropped.
        if (this.searcher.callback == null) {
            return;
        }
        // With no app matches, the shortcut data is ignored and null is reported, so no shortcuts
        // are shown either.
        if (null != searchResult && !searchResult.apps.isEmpty()) {
            this.searcher.listener.submit(new KeySearchTask(this.searcher, this.query, searchResult, shortcutData, this.limit, this.searcher.callback));
            Logger.debug("AppFinder\uFF1ANativeAppSearchImp", "NativeAppSearchImp startNormalQuery, search complete");
        } else {
            this.searcher.callback.reportResult(null);
        }
    }
}
