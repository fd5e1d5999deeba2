/*
 * Carries the settings of one search and starts that search on the shared finder. Each query
 * method stores the observer and type, sets state to 2 and checks the finder's initialization. It
 * then passes this object to the hub's startSearch, tagged "search" together with the query, or
 * tagged "zero" for a zero-state search. Only the zero-state path holds the finder's lock while it
 * starts.
 */
package app.finder5;

import com.mi.appfinder.common.bean.AdRequestBean;

import io.sentry.MixedUiHelper;

import logging.Logger;

import observers.Observer;

import app.search.base.AbstractSearchConfig;

public final class SearchParams {
    public String keyword;
    public boolean cacheEnabled;
    public Observer callback;
    public String source;
    public int state;
    public int sourceType;
    public AbstractSearchConfig layer;
    public AdRequestBean adRequest;
    public boolean zeroStateEnabled;
    public ResultMerger merger;
    public long timeoutMs;
    public int pageSize;
    public String searchAdTagId;
    public boolean useCache;

    public final void queryByKeyword(String query, int type, Observer observer) {
        this.callback = observer;
        this.sourceType = type;
        this.state = 2;
        boolean initialized = AppFinder.initialized;
        AppFinder appFinder = FinderHolder.instance;
        // Runs before the hub is read or any search starts.
        AppFinder.checkInitialized();
        MixedUiHelper hub = appFinder.hub;
        Logger.i("AppFinder:MixerSearchLayer", "query search");
        hub.startSearch("search", this, query);
    }

    public final void queryZeroState(int type, Observer observer) {
        this.callback = observer;
        this.sourceType = type;
        this.state = 2;
        boolean initialized = AppFinder.initialized;
        AppFinder appFinder = FinderHolder.instance;
        // Locks the shared AppFinder instance, so a zero-state search cannot start while another
        // thread holds that lock.
        synchronized (appFinder) {
            AppFinder.checkInitialized();
            MixedUiHelper hub = appFinder.hub;
            Logger.i("AppFinder:MixerSearchLayer", "zero state search");
            hub.startSearch("zero", this, "");
        }
    }

    /** queryZeroState, under the name that the global search calls. */
    public final void searchZeroQuery(int type, Observer observer) {
        queryZeroState(type, observer);
    }

    /** queryByKeyword, under the name that the global search calls. */
    public final void search(String query, int type, Observer observer) {
        queryByKeyword(query, type, observer);
    }
}
