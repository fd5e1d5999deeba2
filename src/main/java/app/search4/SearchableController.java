/*
 * Runs a search across the configured sources. openItem picks which sources to query, builds one
 * NamedSearchTask per chosen source and dispatches them, and each task reports back through
 * callback. queryState carries the last query and a map from each source to the query length at
 * which it last returned nothing; NamedSearchTask writes that map and openItem reads it to skip
 * sources expected to stay empty. sourceConfig must be built with its source-list constructor,
 * since sources is cast to CopyOnWriteArrayList. When nothing is to be queried, callback receives
 * a null result instead.
 */
package app.search4;

import app.ai.BatchingNamedTaskExecutor;
import app.ai.NamedRunnable;
import app.ai.TaskDispatcher;
import app.delegate.TaggedDelegate;
import app.dispatch5.SizeQuirks;
import app.imagesearch.TimedCaptureResult;
import app.search.base.AppLaunchTarget;
import app.search6.ResultCallback;
import app.search6.ViewFader;
import app.tracking.ActionConsumer;
import logging.Logger;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SearchableController implements ResultCallback {
    public SearchableSourceConfig sourceConfig;
    public TaskDispatcher dispatcher;
    public BatchingNamedTaskExecutor batchExecutor;
    public ViewFader callback;
    public SizeQuirks queryState;
    public TaggedDelegate listener;

    @Override // app.search6.ResultCallback
    public final void deliverResults(int start, List results, int count, ViewFader viewFader) {
        if (viewFader != null) {
            // Ignores the range and results and only reports null to the given fader.
            viewFader.reportResult(null);
        }
    }

    @Override // app.search6.ResultCallback
    public final void openItem(Context context, String query, int limit, ViewFader viewFader) {
        // Overwritten on every call, and tasks read it when they finish, so results go to the
        // latest caller.
        this.callback = viewFader;
        SearchableSourceConfig searchableSourceConfig = this.sourceConfig;
        if (((CopyOnWriteArrayList) searchableSourceConfig.sources).size() == 0) {
            ViewFader viewFader2 = this.callback;
            if (viewFader2 != null) {
                viewFader2.reportResult(null);
                return;
            }
            return;
        }
        CopyOnWriteArrayList copyOnWriteArrayList = (CopyOnWriteArrayList) searchableSourceConfig.sources;
        List list = copyOnWriteArrayList;
        // Filtering runs only with two or more sources. A single source is queried as is, and
        // lastQuery is then not updated.
        if (copyOnWriteArrayList.size() > 1) {
            ArrayList arrayList = new ArrayList(list.size());
            for (AppLaunchTarget target : (List<AppLaunchTarget>) list) {
                SizeQuirks sizeQuirks = this.queryState;
                boolean startsWith = query.startsWith((String) sizeQuirks.lastQuery);
                HashMap hashMap = (HashMap) sizeQuirks.emptyResultLengths;
                // The pruning sits inside the loop but only takes effect on the first pass,
                // because lastQuery is set to query right after. Example: the map holds source->3
                // from "abc" and the user backs up to "ab"; 3 > 2, so the entry is dropped. A
                // query that neither extends nor shortens the last one clears the map.
                if (!startsWith) {
                    if (((String) sizeQuirks.lastQuery).startsWith(query)) {
                        Iterator it = hashMap.entrySet().iterator();
                        while (it.hasNext()) {
                            if (((Integer) ((Map.Entry) it.next()).getValue()).intValue() > query.length()) {
                                it.remove();
                            }
                        }
                    } else {
                        hashMap.clear();
                    }
                }
                sizeQuirks.lastQuery = query;
                if (!query.isEmpty()) {
                    int length = query.length();
                    // The minimum query length comes from index, or from getPriority when index is
                    // -1. An empty query never queries any source.
                    int threshold = target.index;
                    if (threshold == -1) {
                        threshold = target.getPriority();
                    }
                    if (length >= threshold) {
                        int rank = target.rank;
                        // Sources with rank 1, or with rank -1 and pinned, are always queried once
                        // the query is long enough. Others are skipped while they have an
                        // empty-result entry.
                        if (!(rank == -1 ? !target.isPinned() : rank != 1) || !hashMap.containsKey(target)) {
                            Logger.i("SearchableController", "should query corpus " + target);
                            arrayList.add(target);
                            continue;
                        } else {
                            Logger.warn("QSB.ShouldQueryStrategy", "Not querying " + target + ", returned 0 after " + hashMap.get(target));
                        }
                    } else {
                        Logger.i("QSB.ShouldQueryStrategy", "Query too short for corpus " + target);
                    }
                }
                Logger.i("SearchableController", "should NOT query corpus " + target);
            }
            Logger.i("SearchableController", "getSourceToQuery sourceToQuery=" + arrayList);
            list = arrayList;
        }
        if (list.isEmpty()) {
            ViewFader viewFader3 = this.callback;
            if (viewFader3 != null) {
                viewFader3.reportResult(null);
                return;
            }
            return;
        }
        TaggedDelegate taggedDelegate = this.listener;
        if (taggedDelegate != null && !list.isEmpty()) {
            list.forEach(new ActionConsumer(this, 7));
        }
        // A fresh executor is built per call. All tasks share one TimedCaptureResult, so they
        // append to the same result list.
        this.batchExecutor = new BatchingNamedTaskExecutor(this.dispatcher);
        TimedCaptureResult result = new TimedCaptureResult(this);
        BatchingNamedTaskExecutor executor = this.batchExecutor;
        for (AppLaunchTarget target : (List<AppLaunchTarget>) list) {
            executor.addTask(new NamedSearchTask(context, query, limit, target, result));
        }
        BatchingNamedTaskExecutor pendingExecutor = this.batchExecutor;
        // Every queued task is handed to the dispatcher right away, in list order.
        for (NamedRunnable task : pendingExecutor.tasks) {
            Logger.i("BatchingNamedTaskExecutor", "executeNextBatch: " + task.getName());
            Logger.i("BatchingNamedTaskExecutor", "Dispatching " + task);
            pendingExecutor.dispatcher.dispatch(task);
        }
    }
}
