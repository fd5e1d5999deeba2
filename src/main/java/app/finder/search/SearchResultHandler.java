/*
 * Receives native search results for a FinderSearchRequest, records them and passes them on. A
 * null container list is only logged. An empty list is reported as an error with no containers.
 * Otherwise, for an empty query in zero-state mode, the recommended package names are saved to
 * preferences. Each container is then stored in the shared ContainerMerger, and the cache is
 * reported when caching is off. The response's own list goes to deliverResults, and for empty
 * queries a search-node timing is logged.
 */
package app.finder.search;


import android.content.SharedPreferences;

import androidx.activity.x_2;

import app.finder.json.MultiImageHolder;
import app.finder5.AppFinder;
import app.finder5.FinderHolder;
import app.finder5.SearchParams;
import app.finder5.SearchTask;
import observers.Observer;
import app.perf.PerformanceTracker;
import app.report.ReportState;
import app.registry.ServiceRegistry;
import app.config.DelegatingAdapter;

import com.mi.appfinder.common.bean.FinderContainer;
import com.mi.appfinder.common.bean.FinderEntity;

import java.util.ArrayList;
import java.util.List;


import logging.Logger;

public final class SearchResultHandler implements Observer {
    /**
     * Start time in milliseconds; the logged cost and the reported timing are the current time
     * minus this value.
     */
    public final long timestamp;
    public final Object target;

    public SearchResultHandler(long delayMs, Object container) {
        this.timestamp = delayMs;
        this.target = container;
    }

    /**
     * Sets the same fields as the other constructor, with the target and time parameters in the
     * opposite order.
     */
    public SearchResultHandler(Object owner, long delayMs) {
        this.target = owner;
        this.timestamp = delayMs;
    }

    @Override
    public void onResult(MultiImageHolder response) {
        MultiImageHolder data = response;
        FinderSearchRequest ref = (FinderSearchRequest) this.target;
        if (!SearchTask.isCancelled()) {
            List<FinderContainer> containers = (List<FinderContainer>) data.primary;
            String searchKey = ref.queryText;
            int code = data.value;
            if (containers == null) {
                Logger.i("FinderSearchRequest", "search keyword:" + searchKey + " native success container is null code: " + code);
                return;
            }
            String message = (String) data.secondary;
            if (containers.isEmpty()) {
                Logger.i("FinderSearchRequest", "native success container is empty code: " + code);
                ref.reportError(new MultiImageHolder(code, message, null));
                return;
            }
            Logger.i("FinderSearchRequest", "search keyword:" + searchKey + " native success container size: " + containers.size() + " cost time: " + (System.currentTimeMillis() - this.timestamp) + "ms");
            SearchParams params = ref.layer;
            if (params.zeroStateEnabled && ref.emptyQuery) {
                // Only a type-11 container holding exactly sourceType times state entries is
                // saved. With 4 and 2 it must hold eight entries, and a shorter list is not saved.
                int cnt = params.sourceType * params.state;
                for (FinderContainer container : containers) {
                    if (container.mContainerType == 11) {
                        List<FinderEntity> entities = container.mElements;
                        if (entities != null && !entities.isEmpty() && container.mElements.size() == cnt) {
                            List<String> pkgNames = new ArrayList<>();
                            for (FinderEntity entity : container.mElements) {
                                pkgNames.add(entity.packageName);
                            }
                            boolean initialized = AppFinder.initialized;
                            DelegatingAdapter dataStore = FinderHolder.instance.dataStore;
                            // stores the recommended package names as a comma separated list
                            StringBuilder builder = new StringBuilder();
                            // Commas go only between names, so packages a, b and c become "a,b,c"
                            // with no trailing comma.
                            for (int i = 0; i < pkgNames.size(); i++) {
                                builder.append(pkgNames.get(i));
                                if (i < pkgNames.size() - 1) {
                                    builder.append(",");
                                }
                            }
                            SharedPreferences preferences = (SharedPreferences) dataStore.delegate;
                            if (preferences != null) {
                                // apply writes asynchronously, and each qualifying container
                                // overwrites the earlier value under the same key.
                                preferences.edit().putString("key_last_rec_pkgs", builder.toString()).apply();
                            }
                        }
                    }
                }
            }
            ContainerMerger containerMerger = ref.cache;
            List<FinderContainer> newContainers = (List<FinderContainer>) data.primary;
            if (newContainers != null) {
                for (FinderContainer container : newContainers) {
                    // Mode 1 stores each container under its own type, or under key 11 for type
                    // 13, replacing any earlier entry.
                    containerMerger.putContainer(container.mContainerType, container, 1, null);
                }
            }
            // The list is non-empty here, so this reports the cache snapshot only when caching is
            // disabled.
            if (!params.cacheEnabled && !containers.isEmpty()) {
                ref.reportError(new MultiImageHolder(code, message, containerMerger.getContainers()));
            }
            if (ref.emptyQuery) {
                PerformanceTracker performanceTracker = (PerformanceTracker) ServiceRegistry.services.get(PerformanceTracker.class);
                if (performanceTracker != null) {
                    long endTime = System.currentTimeMillis();
                    long elapsed = endTime - this.timestamp;
                    // Empty responses returned earlier, so the flag passed below is 0.
                    boolean empty = containers.isEmpty();
                    int counter = ReportState.counter;
                    x_2.logSearchNode(empty ? 1 : 0, elapsed, elapsed, "app_rec_data_query", "app_rec", "", "");
                }
            }
            // Delivers the response's own list, not the merged cache snapshot.
            ref.deliverResults(containers);
        }
    }

}
