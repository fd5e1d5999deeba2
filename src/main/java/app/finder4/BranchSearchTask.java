/*
 * Runs one search on the main thread for a FinderSearchAlgorithm, which posts it. It first moves
 * the UI to the loading state through the algorithm's listener. It then builds search parameters
 * with a ResultMixer and a DefaultSearchConfig. An empty query triggers only a zero-state query;
 * any other query starts a keyword query, an app store search and an auto-suggest search, each
 * reporting through one of the three DispatchingListener fields. Ad unit IDs are requested only
 * when FinderSdkManager.queryMode is 1.
 */
package app.finder4;

import app.dispatch4.BranchState;
import app.finder.startup.AppContext;
import app.finder5.AppFinder;
import app.finder5.FinderHolder;
import app.finder5.SearchParams;
import app.finder5.SearchParamsBuilder;
import logging.Logger;
import app.searchengine.ListenerWrapper;
import app.searchengine.SearchListener;
import app.settings.AutoSuggestCache;

import android.text.TextUtils;

import com.mi.appfinder.common.bean.Auth;

import io.sentry.MixedUiHelper;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class BranchSearchTask implements Runnable {
    public final String query;
    public final AutoSuggestCache request;
    public final int resultMode;
    /**
     * The three dispatchers hand results back to this task with different LoadTask kinds.
     * clearListener (mode 0) serves the zero-state and keyword queries, columbusListener (mode 2)
     * the app store search, and branchListener (mode 1) the auto-suggest search.
     */
    public final DispatchingListener clearListener = new DispatchingListener(this, 0);
    public final DispatchingListener branchListener = new DispatchingListener(this, 1);
    public final DispatchingListener columbusListener = new DispatchingListener(this, 2);
    /**
     * Held weakly so a queued task does not keep the algorithm alive; run does nothing once the
     * algorithm has been collected.
     */
    public final WeakReference<FinderSearchAlgorithm> finderRef;


    /**
     * delayMillis is stored as resultMode and later passed to queryZeroState or queryByKeyword;
     * FinderSearchAlgorithm supplies its postDelay field here.
     */
    public BranchSearchTask(FinderSearchAlgorithm finder, String searchTerm, AutoSuggestCache autoSuggest, int delayMillis) {
        this.finderRef = new WeakReference<>(finder);
        this.query = searchTerm;
        this.resultMode = delayMillis;
        this.request = autoSuggest;
    }

    @Override
    public final void run() {
        String query = this.query;

        Logger.debug("FinderSearchAlgorithm", "do branch search. query = " + query);

        Reference finderRef = this.finderRef;
        if (finderRef.get() == null) {
            return;
        }

        // The reference is read and checked a second time because it can be cleared between the
        // two get calls.
        FinderSearchAlgorithm algorithm = (FinderSearchAlgorithm) finderRef.get();


        if (algorithm == null) {
            return;
        }

        SearchListener listener = algorithm.listener;
        // Moves the UI to the loading state before any query starts, but only if the wrapper still
        // holds a live state manager.
        if (listener instanceof ListenerWrapper) {
            ListenerWrapper wrapper = (ListenerWrapper) listener;
            Reference callbackRef = wrapper.callbackRef;
            if (callbackRef != null && callbackRef.get() != null) {

                FinderStateManager stateManager = wrapper.callbackRef.get();


                if (stateManager != null) {
                    stateManager.goToState(BranchState.LOADING_STATE);

                }
            }

        }


        // A queryMode of 2 labels the source Branch and every other value labels it Columbus; only
        // the value 1 adds ad unit IDs below.
        long branchValue = FinderSdkManager.queryMode;
        String branchName = branchValue == 2L ? "Branch" : "Columbus";

        SearchParamsBuilder b = new SearchParamsBuilder();
        b.source = branchName;
        b.enableCache = false;
        b.merger = new ResultMixer();
        b.searchLayer = new DefaultSearchConfig();

        // TextUtils.isEmpty treats null and an empty string alike, so both take the zero-state
        // path and return.
        boolean empty = TextUtils.isEmpty(query);
        if (empty) {
            if (branchValue == 1L) {
                Auth.AdUnitId adUnitId = AppContext.auth.adUnitId;
                String zeroAppAdUnitId = adUnitId.globalDrawerZeroApp;
                // A missing ad unit ID is sent as an empty string rather than null.
                zeroAppAdUnitId = zeroAppAdUnitId == null ? "" : zeroAppAdUnitId;

                String zeroShortcutAdUnitId = adUnitId.globalDrawerZeroShortcut;
                zeroShortcutAdUnitId = zeroShortcutAdUnitId == null ? "" : zeroShortcutAdUnitId;

                // The type values 11 and 12 here, and 21 and 22 in the keyword branch, are the
                // same values ResultMixer.isCacheValid accepts.
                b.adRequest.addAdId(false, zeroAppAdUnitId, 3, 11, 1, null, 0);
                b.adRequest.addAdId(false, zeroShortcutAdUnitId, 4, 12, 2, null, 0);
            }

            b.enableAds = true;
            b.build().queryZeroState(resultMode, clearListener);

            return;
        }

        if (branchValue == 1L) {
            String searchAppAdUnitId = AppContext.auth.adUnitId.globalDrawerSearchApp;
            searchAppAdUnitId = searchAppAdUnitId == null ? "" : searchAppAdUnitId;
            b.adRequest.addAdId(false, searchAppAdUnitId, 3, 21, 1, null, 0);


            String searchShortcutAdUnitId = AppContext.auth.adUnitId.globalDrawerSearchShortcut;
            searchShortcutAdUnitId = searchShortcutAdUnitId == null ? "" : searchShortcutAdUnitId;
            b.adRequest.addAdId(false, searchShortcutAdUnitId, 4, 22, 2, null, 0);

        }

        b.enableAds = true;
        // The keyword query reports through clearListener, the same dispatcher the zero-state
        // query uses.
        b.build().queryByKeyword(query, this.resultMode, clearListener);

        SearchParams params = b.build();
        params.callback = columbusListener;

        boolean initialized = AppFinder.initialized;
        AppFinder finder = FinderHolder.instance;
        AppFinder.checkInitialized();
        MixedUiHelper searchService = finder.hub;
        Logger.info("AppFinder:MixerSearchLayer", "app store search");
        searchService.startSearch("appstore", params, query);

        if (!query.isEmpty()) {
            SearchParams params2 = b.build();
            params2.callback = branchListener;
            AppFinder.checkInitialized();
            MixedUiHelper searchService2 = finder.hub;
            Logger.info("AppFinder:MixerSearchLayer", "auto suggest search");
            searchService2.startSearch("auto_suggest", params2, query);
        }
    }


}
