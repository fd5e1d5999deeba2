/*
 * Finds an indexed app whose uniqueString equals tag and passes it to an ActionConsumer built with
 * the apps array and mode 4.
 */
package app.finder2;

import app.finder.NativeSearchBase;
import app.finder.SearchEngine;
import app.finder.SearchResult;
import search.match.SearchMatch;
import app.tracking.ActionConsumer;
import io.sentry.internal.debugmeta.c_2;

import logging.Logger;

public final class AppDataTask extends NativeSearchBase {

    public final String tag;
    public final SearchMatch[] apps;

    public AppDataTask(String uniqueString, SearchMatch[] groupedSearchMatches) {
        tag = uniqueString;
        apps = groupedSearchMatches;
    }

    @Override
    public final void run(SearchEngine searchEngine, SearchResult searchResult, c_2 pccRequestParams) {
        // A null result or an empty app list ends the task after a log line.
        if (searchResult == null || searchResult.apps.isEmpty()) {
            Logger.i("Tool", "app data is empty");
            return;
        }

        // findAny picks one match when several entries share the tag; with no match the consumer
        // never runs.
        searchResult.apps.stream()
                .filter(new FilterPredicate(tag, 0))
                .findAny()
                .ifPresent(new ActionConsumer(apps, 4));
    }
}
