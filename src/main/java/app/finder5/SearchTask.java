/*
 * Base for a runnable search job. Each job is bound to one session, its params, the query text, an
 * observer and two helper objects, all fixed at construction. isCancelled lets subclasses poll for
 * cancellation through the running thread's interrupt flag.
 */
package app.finder5;

import observers.Observer;

import app.dorrinia.DorriNiaAppManager;

import app.search.base.SearchSession;

import app.search6.SearchSourceManager;

public abstract class SearchTask implements Runnable {
    public final SearchSession component;
    public final SearchParams layer;
    public final Observer callback;
    public final String queryText;
    public final SearchSourceManager requestConfig;
    public final DorriNiaAppManager resultHolder;

    public SearchTask(SearchParams searchParams, SearchSourceManager searchManager2, SearchSession searchSession, DorriNiaAppManager dorriNiaAppManager, String queryText, Observer observer) {
        this.requestConfig = searchManager2;
        this.component = searchSession;
        this.queryText = queryText;
        this.callback = observer;
        this.resultHolder = dorriNiaAppManager;
        this.layer = searchParams;
    }

    public static boolean isCancelled() {
        // Reads the flag without clearing it, unlike Thread.interrupted(), so once the thread is
        // interrupted every later check returns true.
        return Thread.currentThread().isInterrupted();
    }
}
