/*
 * Handles a search source's response in one of three ways: it fills the result with recently used
 * launchable apps, merges the response into the shared container cache, or passes it on unchanged.
 * It then hands the outcome to the owning FinderSearchRequest through reportError. Codes 2 and 6
 * take the fill path. Any other code is merged into the cache when the source component is ready,
 * and per-ad timing reports follow. Cancellation is checked again before each stage, so a cancel
 * that arrives mid-callback stops further work.
 */
package app.finder.search;


import app.search.base.ResultListener;
import app.registry.ServiceRegistry;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.mi.appfinder.common.bean.AdRequestBean;
import com.mi.appfinder.common.bean.AppEntity;
import com.mi.appfinder.common.bean.FinderContainer;

import app.finder.json.MultiImageHolder;
import app.finder.RecentUsageUtil;
import app.finder5.AppFinder;
import app.finder5.FinderHolder;
import app.finder5.SearchParams;
import app.finder5.SearchTask;
import app.perf.PerformanceTracker;

import java.util.ArrayList;
import java.util.List;


import logging.Logger;

public final class SearchFillTask implements ResultListener {
    public final int kind;
    public final Object owner;
    /**
     * Read in onResult as the request's start time in milliseconds. Logged costs and ad timings
     * are the current time minus this value.
     */
    public final long delayMillis;
    /**
     * When this is null and the code is 2, the fill path builds app entries; otherwise the
     * response is merged into the cache.
     */
    public final Object context;

    /**
     * Both constructors set the same four fields; only the order of the long and target parameters
     * differs.
     */
    public SearchFillTask(Object owner, long amount, Object target, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.delayMillis = amount;
        this.context = target;
    }

    public SearchFillTask(Object owner, Object target, long amount, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.context = target;
        this.delayMillis = amount;
    }

    @Override
    public void onResult(MultiImageHolder response) {
        MultiImageHolder data = response;
        FinderSearchRequest fetcher = (FinderSearchRequest) owner;
        if (!SearchTask.isCancelled()) {
            int code = response.value;
            String message = (String) response.secondary;
            long startTime = delayMillis;
            Logger.i("AppFinder", "FinderSearchRequest run() zero ad search result: code: " + code + ", message: " + message + " cost time: " + (System.currentTimeMillis() - startTime) + "ms");
            SearchParams params = fetcher.layer;
            ContainerMerger merger = fetcher.cache;
            if (code == 2 || code == 6) {
                if (!SearchTask.isCancelled()) {
                    if (context == null && code == 2) {
                        // The entry target is sourceType times state, and two more recent packages
                        // than that are queried. With sourceType 4 and state 2, ten packages are
                        // queried and the loop stops after eight entries.
                        int limit = params.sourceType * params.state;
                        boolean initialized = AppFinder.initialized;
                        AppFinder finder = FinderHolder.instance;
                        List<String> pkgNames = RecentUsageUtil.queryRecentPackages(2 + limit, finder.getContext());
                        Logger.debug("FinderSearchRequest", "Filling original size: " + pkgNames.size());
                        PackageManager pm = finder.getContext().getPackageManager();
                        List<FinderContainer> resultContainers = new ArrayList<>();
                        ArrayList appEntities = new ArrayList();
                        for (String name : pkgNames) {
                            if (appEntities.size() >= limit) {
                                break;
                            }
                            // Only packages with a launcher activity are kept. Each failed lookup
                            // below is logged and the package is skipped.
                            Intent intent = new Intent("android.intent.action.MAIN", null);
                            intent.addCategory("android.intent.category.LAUNCHER");
                            intent.setPackage(name);
                            ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
                            if (resolveInfo == null) {
                                Logger.debug("FinderSearchRequest", "Filling filtered for resolveInfo: " + name);
                            } else {
                                CharSequence label = resolveInfo.loadLabel(pm);
                                CharSequence description = resolveInfo.activityInfo.applicationInfo.loadDescription(pm);
                                PackageInfo packageInfo;
                                try {
                                    packageInfo = pm.getPackageInfo(name, 0);
                                } catch (PackageManager.NameNotFoundException e) {
                                    Logger.i("AppFinder", "PackageManager.NameNotFoundException: " + e.getMessage());
                                    packageInfo = null;
                                }
                                if (packageInfo == null) {
                                    Logger.debug("FinderSearchRequest", "Filling filtered for packageInfo: " + name);
                                } else {
                                    PackageItemInfo applicationInfo = packageInfo.applicationInfo;
                                    if (applicationInfo == null) {
                                        Logger.debug("FinderSearchRequest", "Filling filtered for applicationInfo: " + name);
                                    } else {
                                        Drawable icon = applicationInfo.loadIcon(pm);
                                        AppEntity entity = new AppEntity(-1, name, label, description, 1, 0, icon, null);
                                        appEntities.add(entity);
                                    }
                                }
                            }
                        }
                        if (!appEntities.isEmpty()) {
                            // All filled apps go into one container of type 11, the key
                            // ContainerMerger uses for types 11 and 13.
                            resultContainers.add(new FinderContainer(null, 11, appEntities));
                            Logger.debug("FinderSearchRequest", "Filling result size: " + appEntities.size());
                        }
                        // The response is replaced either way: with code 20 and no containers when
                        // nothing was found, or with code 1 and the single container.
                        data = resultContainers.isEmpty() ? new MultiImageHolder(20, "filling app empty", null) : new MultiImageHolder(1, "filling app success", resultContainers);
                    } else {
                        List<FinderContainer> newContainers = (List<FinderContainer>) data.primary;
                        // An empty response with caching disabled ends the callback with no
                        // report. With caching on, the current cache is still reported.
                        if (newContainers == null || newContainers.isEmpty()) {
                            if (!params.cacheEnabled) {
                                return;
                            }
                        } else {
                            merger.mergeResponse(data);
                        }
                        // Reports the whole cache snapshot, not just this response, under the
                        // source's original code.
                        data = new MultiImageHolder(code, "Natvie app fill", merger.getContainers());
                    }
                    fetcher.reportError(data);
                }
            } else if (!SearchTask.isCancelled()) {
                // When the component is not ready, the raw response is reported unchanged and the
                // cache is left alone.
                if (fetcher.component.isReady()) {
                    merger.mergeResponse(data);
                    // An empty query reports code 1; any other query reports code 5.
                    int idx = fetcher.emptyQuery ? 1 : 5;
                    data = new MultiImageHolder(idx, "Natvie app fill", merger.getContainers());
                }
                fetcher.reportError(data);
                AdRequestBean adRequest = params.adRequest;
                PerformanceTracker performanceTracker = (PerformanceTracker) ServiceRegistry.services.get(PerformanceTracker.class);
                // Ad timings are sent only when a PerformanceTracker is registered and the layer
                // carries an ad request.
                if (performanceTracker != null && adRequest != null) {
                    List<FinderContainer> finalContainers = (List<FinderContainer>) data.primary;
                    boolean isEmpty = (finalContainers == null || finalContainers.isEmpty());
                    // Each AdReportConsumer gets this flag as its position: 1 when the reported
                    // list is null or empty, else 0.
                    int emptyFlag = isEmpty ? 1 : 0;
                    adRequest.mAdItems.forEach(new AdReportConsumer(startTime, performanceTracker, emptyFlag));
                }
            }
        }
    }

}
