/*
 * Runs one app search as a SearchTask. An empty query builds a list of packages and hands it to
 * each search source, while a text query asks each source to open items matching the text. run()
 * checks for cancellation and for a SearchSession first. If the session is ready, sources report
 * through a fresh ViewFader on the SearchSourceManager that feeds a SearchResultHandler, and any
 * earlier fader is replaced. If it is not ready, startSearch takes over with a SearchFillTask.
 * Holders reach the shared callback through reportError, and when caching is on and a result
 * holder exists, a TaskRunner then runs inline or on the finder's executor.
 */
package app.finder.search;

import app.async.TaskRunner;
import app.ai.GroupedTaskDispatcher;
import observers.Observer;
import app.config2.CommonUtils;
import app.dispatch2.MultiTypeDispatcher;
import app.finder.RecentUsageUtil;
import app.finder.json.MultiImageHolder;
import app.finder5.AppFinder;
import app.finder5.FinderHolder;
import app.finder5.SearchParams;
import app.finder5.SearchTask;
import logging.Logger;
import app.dorrinia.DorriNiaAppManager;
import app.search.base.AbstractSearchConfig;
import app.search.base.SearchSession;
import app.search6.ResultCallback;
import app.search6.SearchSourceManager;
import app.search6.ViewFader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import kotlin.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class FinderSearchRequest extends SearchTask {

    /**
     * Per-request merger: it starts with an empty container map and uses the params' merger, or a
     * new AdInserter when none is set.
     */
    public final ContainerMerger cache;
    /// 是否是空搜索
    public final boolean emptyQuery;
    private static final String TAG = "FinderSearchRequest";

    /**
     * emptyQuery is fixed here from queryText, so a null or zero-length query takes the
     * empty-query path for the whole life of the request.
     */
    public FinderSearchRequest(SearchParams layer, SearchSourceManager requestConfig, SearchSession component, DorriNiaAppManager dorriNiaAppManager, String queryText) {
        super(layer, requestConfig, component, dorriNiaAppManager, queryText, layer.callback);
        this.cache = new ContainerMerger();
        this.cache.containers = new HashMap<>();
        this.cache.merger = layer.merger == null ? new AdInserter() : layer.merger;
        this.emptyQuery = TextUtils.isEmpty(queryText);
    }

    /**
     * Forwards any holder to the callback, including successful results from deliverResults, and
     * does nothing when no callback is set.
     */
    public final void reportError(MultiImageHolder errorResult) {

        Observer responseCallback = this.callback;
        if (responseCallback != null) {
            responseCallback.onResult(errorResult);
        }
    }

    /**
     * Hands the native search's containers to the callback: code 1 on the empty-query
     * (recommendation) path and 5 on the text path, as the result sources report them. With
     * caching off the handler has already reported the merged set, so only a caching search
     * reports them here.
     */
    public final void deliverResults(List containers) {
        if (layer.cacheEnabled) {
            reportError(new MultiImageHolder(emptyQuery ? 1 : 5, "", containers));
        }
    }

    /**
     * Used by run when the session is not ready, with null for recommendApp. The empty query calls
     * requestAd with the source type, the text query calls showAd with queryText, and both
     * complete through a SearchFillTask stamped with this start time.
     */
    public final void startSearch(List recommendApp) {
        long startTime = System.currentTimeMillis();
        SearchFillTask task = new SearchFillTask(this, startTime, recommendApp, 0);
        if (emptyQuery) {
            component.requestAd(layer.adRequest, layer.sourceType, task);
        } else {
            component.showAd(queryText, layer.adRequest, task);
        }
    }

    @Override
    public final void run() {
        // Cancellation is checked before any work and again after the null-session check; either
        // way the task returns without reporting anything.
        if (SearchTask.isCancelled()) return;
        String queryText = this.queryText;
        Logger.info(TAG, "FinderSearchRequest run() start search: " + queryText);
        SearchSession adSearchComponent = this.component;
        if (adSearchComponent == null) {
            Logger.info(TAG, "FinderSearchRequest run() AdSearchComponent is null");
            if (this.callback != null) {
                // Code 2 marks an empty-query failure and 6 a text-query failure, the same codes
                // used below when the manager is not initialised.
                MultiImageHolder errorResult = this.emptyQuery ? new MultiImageHolder(2, "AdSearchComponent is null", null) : new MultiImageHolder(6, "AdSearchComponent is null", null);
                reportError(errorResult);
            }
            return;
        }
        if (SearchTask.isCancelled()) return;
        // When the session is not ready, the whole native search is skipped in favour of
        // startSearch(null), but the cache step at the end still runs.
        boolean ready = adSearchComponent.isReady();
        SearchParams layer = this.layer;
        if (ready) {
            int cardLimit;
            // One handler per run, stamped with its start time, receives the early error holders
            // and becomes the target of the ViewFader the sources report to.
            SearchResultHandler dataHandler = new SearchResultHandler(this, System.currentTimeMillis());

            SearchSourceManager manager = this.requestConfig;

            if (this.emptyQuery) {
                boolean initialized = AppFinder.initialized;
                AppFinder instance = FinderHolder.instance;
                Context context = instance.getContext();

                // Number of cards to fill: the source type times the page size, for example 2 × 10 = 20.
                cardLimit = layer.sourceType * layer.pageSize;

                ArrayList<String> adResult = new ArrayList<>();
                List<String> queryApps = adResult;

                // Predicted apps come first; recent usage only supplies the list when there are no
                // predictions or tops up a list with too few of them.
                List<String> predictResult = layer.layer.getAdItems();
                if (predictResult == null || predictResult.isEmpty()) {
                    long recentTime = System.currentTimeMillis();
                    // With no predictions, recent packages alone form the list, asked for in a
                    // count of cardLimit.
                    List<String> recentUsageApps = RecentUsageUtil.queryRecentPackages(cardLimit, context);
                    adResult.addAll(recentUsageApps);
                    Logger.info(TAG, "recentUsageApps size: " + recentUsageApps.size() +
                            ", recentUsageApps: " + recentUsageApps +
                            ", load recent usage cost time:" + (System.currentTimeMillis() - recentTime) + "ms");
                } else {
                    adResult.addAll(predictResult);

                    int predictSize = adResult.size();
                    Logger.info(TAG, "mergeAiAppPredictResult: currentCount " + predictSize + ", size " + cardLimit);
                    if (predictSize < cardLimit) {
                        // Five candidates beyond the gap are requested to leave room for entries
                        // dropped as repeats of predicted apps; e.g. limit 20 with 17 predicted
                        // requests 8 to fill 3 slots.
                        int queryNum = cardLimit - predictSize + 5;
                        List<String> supplementList = RecentUsageUtil.queryRecentPackages(queryNum, instance.getContext());
                        Logger.info(TAG, "mergeAiAppPredictResult: supplementList size " + supplementList.size());

                        // The set starts with the predicted packages, so add() returns false for
                        // any repeat, and the loop stops once the list reaches cardLimit.
                        HashSet<String> set = new HashSet<>(queryApps);
                        for (String pkgItem : supplementList) {
                            if (!set.add(pkgItem)) continue;
                            adResult.add(pkgItem);
                            if (adResult.size() >= cardLimit) {
                                break;
                            }
                        }

                        Logger.info(TAG, "mergeAiAppPredictResult: queryApps size " + adResult.size());

                        if (adResult.size() > cardLimit) {
                            queryApps = adResult.subList(0, cardLimit);
                        }
                        Logger.info(TAG, "mergeAiAppPredictResult: queryApps size, " + queryApps.size() + "queryApps: " + queryApps);
                    } else {
                        // With at least cardLimit predictions, queryApps becomes a view of the
                        // first cardLimit entries, so later edits to queryApps also change
                        // adResult.
                        queryApps = adResult.subList(0, cardLimit);
                        Logger.info(TAG, "mergeAiAppPredictResult: queryApps size " + queryApps.size());
                    }
                }
                Logger.info(TAG, "queryApps size: " + queryApps.size());

                Pair defaultSearchItem = layer.layer.getDefaultSearchItem();

                // Pending items pair a package name with a position counted from 1; sorting with
                // CardSorter first fixes the order in which they are inserted.
                List<Pair> pendingItems = layer.layer.getPendingItems();
                if (!pendingItems.isEmpty()) {
                    Collections.sort(pendingItems, new CardSorter(0));
                    // Every pending package is removed before any is inserted, so each one ends up
                    // only at its requested slot and not also at its old place.
                    for (Pair nativeApp : pendingItems) {
                        if (nativeApp == null) {
                            continue;
                        }
                        Object appName = nativeApp.getFirst();
                        if (TextUtils.isEmpty((CharSequence) appName)) continue;
                        queryApps.remove(appName);
                    }

                    for (Pair nativeApp : pendingItems) {
                        if (nativeApp == null) {
                            continue;
                        }
                        Object appName = nativeApp.getFirst();
                        if (TextUtils.isEmpty((CharSequence) appName)) continue;
                        // The position is clamped to the current size; e.g. position 0 becomes
                        // index 0, and 50 on a 20-item list becomes 20, which appends.
                        int position = ((Integer) nativeApp.getSecond()).intValue() - 1;
                        position = Math.max(0, Math.min(position, queryApps.size()));
                        queryApps.add(position, (String) appName);
                    }

                    // Insertions can push the list past cardLimit; trailing entries are dropped,
                    // so pending apps placed near the front are kept.
                    while (queryApps.size() > cardLimit) {
                        queryApps.remove(queryApps.size() - 1);
                    }
                } else {
                    Logger.info(TAG, "addPreDownloadAppToNativeApps(), original queryApps:" + queryApps);

                    // The default item is only placed into a list that already holds cardLimit
                    // entries; shorter lists are left unchanged.
                    if (queryApps.isEmpty() || queryApps.size() < cardLimit) {
                        Logger.info(TAG, "pkgList is empty or size less than limitNum.");
                    } else {
                        Object pkgValue = defaultSearchItem.getFirst();
                        String pkgName = (String) pkgValue;
                        int order = (Integer) defaultSearchItem.getSecond();
                        if (TextUtils.isEmpty((CharSequence) pkgValue)) {
                            Logger.info(TAG, "preDownload pkg name is empty.");
                        } else {
                            // The target index is order - 1 clamped to the list; e.g. order 3
                            // gives index 2, and order 0 gives 0.
                            int threshold = Math.max(0, Math.min(order - 1, queryApps.size() - 1));
                            int originIndex = queryApps.indexOf(pkgName);
                            // The package moves only if it sits in the back half, e.g. index 12
                            // with limit 20; in the front half it stays put, and if absent it is
                            // inserted, with the trim below then dropping the last entry.
                            if (originIndex >= cardLimit / 2) {
                                queryApps.remove(originIndex);
                                queryApps.add(threshold, pkgName);
                            } else if (originIndex == -1) {
                                queryApps.add(threshold, pkgName);
                            }
                            while (queryApps.size() > cardLimit) {
                                queryApps.remove(queryApps.size() - 1);
                            }
                            List<String> subList = queryApps.size() > cardLimit ? queryApps.subList(0, cardLimit) : queryApps;
                            Logger.info(TAG, "add preDownload app to native apps, new queryApps size:" + subList.size());
                        }
                    }
                }
                AbstractSearchConfig searchConfig = layer.layer;
                int retryCount = searchConfig.getRetryCount();

                // Any previous fader is marked active, its views are cleared and it is detached,
                // so the manager holds only this run's fader when the sources restart.
                ViewFader previousViewSource = manager.viewSource;
                if (previousViewSource != null) {
                    previousViewSource.active = true;
                    previousViewSource.views = null;
                    manager.viewSource = null;
                }

                if (!manager.initialized) {
                    dataHandler.onResult(new MultiImageHolder(2, "LocalSearchManager not initialize", null));
                    Log.e("LocalSearchManager", "LocalSearchManager not initialize");
                } else {
                    // updateSearchConfig yields the sources for this config; getting none is
                    // reported as a "no search source" error rather than an empty success.
                    List<ResultCallback> openItemSearchers = manager.updateSearchConfig(searchConfig);
                    int size = openItemSearchers.size();
                    if (size == 0) {
                        dataHandler.onResult(new MultiImageHolder(2, "no search source", null));
                    } else {
                        // Built with true here, while the text path builds its fader with false.
                        manager.viewSource = new ViewFader(dataHandler, true);
                        for (int i = 0; i < size; i++) {
                            ResultCallback resultCallback = openItemSearchers.get(i);
                            // Every source gets the same limit, package list, retry count and
                            // fader.
                            resultCallback.deliverResults(cardLimit, queryApps, retryCount, manager.viewSource);
                        }
                    }
                }
            } else {
                boolean initialized = AppFinder.initialized;
                AppFinder instance = FinderHolder.instance;
                Context context = instance.getContext();
                SearchSourceManager searchManager = this.requestConfig;
                AbstractSearchConfig searchConfig = layer.layer;

                if (!searchManager.initialized) {
                    dataHandler.onResult(new MultiImageHolder(6, "LocalSearchManager not initialize", null));
                    Log.e("LocalSearchManager", "LocalSearchManager not initialize");
                } else {
                    ((GroupedTaskDispatcher) searchManager.getDispatcher()).flush();

                    ViewFader previousViewSource = searchManager.viewSource;
                    if (previousViewSource != null) {
                        previousViewSource.active = true;
                        previousViewSource.views = null;
                        searchManager.viewSource = null;
                    }

                    List<ResultCallback> openItemSearchers = searchManager.updateSearchConfig(searchConfig);
                    // On the text path cardLimit holds the source count, and each source's result
                    // size comes from getMaxResults instead.
                    cardLimit = openItemSearchers.size();
                    searchManager.viewSource = new ViewFader(dataHandler, false);
                    for (int i = 0; i < cardLimit; i++) {
                        ResultCallback resultCallback = openItemSearchers.get(i);
                        resultCallback.openItem(context, queryText, searchConfig.getMaxResults(), searchManager.viewSource);
                    }
                }
            }
        } else {
            startSearch(null);
        }

        // Runs after either branch, including the not-ready fallback, but only with caching on and
        // a result holder present.
        if (layer.useCache && this.resultHolder != null) {
            MultiTypeDispatcher dispatcher = new MultiTypeDispatcher(this, 4);
            TaskRunner share = new TaskRunner(8, this, dispatcher);
            boolean initialized = AppFinder.initialized;
            AppFinder instance = FinderHolder.instance;

            // checkInitialized runs before the instance's executor provider is used.
            AppFinder.checkInitialized();

            // When getGaid() returns null or empty, the runner goes to the finder's executor;
            // otherwise it runs synchronously on this thread.
            if (TextUtils.isEmpty(CommonUtils.getGaid())) {
                instance.executorProvider.get().execute(share);
            } else {
                share.run();
            }
        }
    }
}
