/*
 * Turns each new query into a BranchSearchTask posted to the main looper. It records the query and
 * listener that the task later reads, drops any task still queued, and stamps a start time on a
 * fresh AutoSuggestCache. cancel stops queued work.
 */
package app.finder4;

import app.config2.CommonUtils;
import logging.Logger;
import app.search.config2.FinderConfig;
import app.searchengine.SearchAlgorithm;
import app.searchengine.SearchListener;
import app.settings.AutoSuggestCache;
import stats.SearchStats;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public final class FinderSearchAlgorithm implements SearchAlgorithm {
    public boolean cancelled;
    public String query;
    public SearchListener listener;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public int postDelay = 4;

    @Override
    public final void search(String query, SearchListener searchListener) {
        Logger.debug("FinderSearchAlgorithm", "doSearch():" + query);

        // Repeating the last non-empty query is ignored, so search("ab") twice runs once. Two
        // empty queries both run, because an empty stored query is never compared.
        if (!TextUtils.isEmpty(this.query) && this.query.equals(query)) {
            return;
        }

        // The query is not recorded on this early return, so a retry with the same text runs once
        // the SDK is ready.
        if (!FinderSdkManager.initialized) {
            Logger.warn("FinderSearchAlgorithm", "FinderSDK is not initialized when searching: " + FinderSdkManager.initState);
            return;
        }

        if (CommonUtils.isLocalLogcatEnabled()) {
            Logger.debug("FinderSearchAlgorithm", "[config]" + FinderConfig.getRemoteFinderSwitch() + "[query]" + query
                    + ": " + Log.getStackTraceString(new Throwable()));
        }

        this.query = query;
        this.listener = searchListener;
        this.cancelled = false;
        // Removing every pending message leaves only the latest query's task waiting; a task that
        // is already running is unaffected.
        this.mainHandler.removeCallbacksAndMessages(null);

        AutoSuggestCache cache = new AutoSuggestCache(query);
        long startTime = System.currentTimeMillis();

        cache.stats.startTime = startTime;

        mainHandler.post(new BranchSearchTask(this, query, cache, postDelay));
    }

    @Override
    public final void cancel(boolean flag) {
        // Only cancel(true) clears the stored query, so the next search runs even with the same
        // text; cancel(false) leaves the query and queued tasks as they are.
        this.cancelled = flag;
        if (this.cancelled) {
            this.query = null;
            this.mainHandler.removeCallbacksAndMessages(null);
        }
    }


}
