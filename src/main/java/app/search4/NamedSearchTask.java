/*
 * Runs one source's suggestion query as a named task and routes the result back through the
 * SearchableController held in the shared TimedCaptureResult. After the query it records a source
 * that returned nothing for the current query. It then adds a non-null result to the batch's
 * shared list, reports the result to the controller's callback and logs recall timing. All tasks
 * built by one openItem call share the same TimedCaptureResult, so its list and timestamp are
 * common to the batch.
 */
package app.search4;

import app.ai.NamedRunnable;
import app.extension.SearchExtensionKey;
import app.imagesearch.TimedCaptureResult;
import app.perf.PerformanceTracker;
import app.registry.ServiceRegistry;
import model.AppFinderContainer;
import app.search.base.AppLaunchTarget;
import app.search.score.SearchScoreManager;

import logging.Logger;

import com.mi.appfinder.common.bean.FinderEntity;

import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class NamedSearchTask implements NamedRunnable {
    public final Context context;
    public final int limit;
    public final String name;
    public final String query;
    public final AppLaunchTarget source;
    public final TimedCaptureResult listenerState;

    public NamedSearchTask(Context context, String query, int limit, AppLaunchTarget appLaunchTarget, TimedCaptureResult timedCaptureResult) {
        this.context = context;
        // The label is read once here and returned by getName, so later label changes on the
        // source are not reflected.
        this.name = appLaunchTarget.getLabel();
        this.query = query;
        this.source = appLaunchTarget;
        this.limit = limit;
        this.listenerState = timedCaptureResult;
    }

    @Override // app.ai.NamedRunnable
    public final String getName() {
        return this.name;
    }

    @Override
    public final void run() {
        AppLaunchTarget appLaunchTarget = this.source;
        Context context = this.context;
        String query = this.query;
        AppFinderContainer createIcon = appLaunchTarget.createIcon(context, this.limit, query);
        Logger.i("NamedTask", "entity: " + (createIcon != null ? "size=" + createIcon.mElements.size() : " is null"));
        TimedCaptureResult timedCaptureResult = this.listenerState;
        SearchableController searchableController = (SearchableController) timedCaptureResult.data;
        List<FinderEntity> elements;
        // The empty-result memory is only updated while the controller's last query still starts
        // with this query. A task for an old, unrelated query therefore does not mark the source
        // as empty.
        if ((createIcon == null || (elements = createIcon.mElements) == null || elements.isEmpty()) && ((String) searchableController.queryState.lastQuery).startsWith(query)) {
            int rank = appLaunchTarget.rank;
            // A source with rank 1, or with rank -1 and isPinned true, is never remembered as
            // empty. Example: a non-pinned source with rank -1 returns nothing for "ab", so 2 is
            // stored and openItem skips it for later queries that extend "ab".
            if ((rank == -1 ? !appLaunchTarget.isPinned() : rank != 1) && !TextUtils.isEmpty(query)) {
                Logger.i("QSB.ShouldQueryStrategy", appLaunchTarget + " returned 0 results for '" + query + "'");
                ((HashMap) searchableController.queryState.emptyResultLengths).put(appLaunchTarget, Integer.valueOf(query.length()));
            }
        }
        if (createIcon != null) {
            ((ArrayList) timedCaptureResult.delegate).add(createIcon);
        }
        if (searchableController.callback != null) {
            ArrayList arrayList = new ArrayList();
            // The list holds exactly this one result, which is null when the source built no
            // container.
            arrayList.add(createIcon);
            ConcurrentHashMap services = ServiceRegistry.services;
            SearchExtensionKey searchExtension = (SearchExtensionKey) services.get(SearchExtensionKey.class);
            if (searchExtension != null) {
                ((SearchScoreManager) searchExtension).recordSortResult(arrayList);
            }
            searchableController.callback.reportResult(arrayList);
            PerformanceTracker performanceTracker = (PerformanceTracker) services.get(PerformanceTracker.class);
            if (performanceTracker != null && createIcon != null) {
                // Elapsed time runs from the batch's shared timestamp, not from this task's start,
                // and is passed as both duration values.
                long currentTimeMillis = System.currentTimeMillis() - timedCaptureResult.timestamp;
                StringBuilder builder = new StringBuilder("searchable_recall_");
                ComponentName componentName = createIcon.component;
                builder.append(componentName == null ? "none" : componentName.getPackageName());
                // The first argument is 1 when the container has no elements and 0 otherwise. The
                // event name ends with the result's package, or with "none".
                performanceTracker.reportEvent((createIcon.mElements == null || createIcon.mElements.isEmpty()) ? 1 : 0, currentTimeMillis, currentTimeMillis, builder.toString(), "search_a", "", "");
            }
        }
    }
}
