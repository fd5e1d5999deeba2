/*
 * Supplies a shopping-app suggestion for a search keyword. It shows the app's icon and launch
 * component and adds a shopping ad request. createIcon builds a pinned container and hands it,
 * with a future, to a ComposedTask. It then starts a "shopping" search on the shared finder's
 * search layer and blocks until the task completes the future.
 */
package app.finder.suggest;

import app.finder.startup.AppContext;
import app.finder5.AppFinder;
import app.finder5.FinderHolder;
import app.finder5.SearchParams;
import app.search.base.AppLaunchTarget;
import app.search.config2.SearchPrefs;
import app.search5.ComposedTask;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.mi.appfinder.common.bean.AdRequestBean;

import io.sentry.MixedUiHelper;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import model.AppFinderContainer;

import logging.Logger;

public final class LazadaSuggestSource extends AppLaunchTarget {
    /**
     * Cached after the first lookup, so later calls skip the package manager.
     */
    public Drawable icon;

    public final Application application;

    public LazadaSuggestSource(Application application) {
        this.application = application;
    }

    @Override
    public final ComponentName getComponent() {
        // Parsed anew on each call; the same component string is also used for the icon lookup and
        // the container.
        return ComponentName.unflattenFromString("com.lazada.android/com.lazada.activities.EnterActivity");
    }

    @Override
    public final String getLabel() {
        return "LazadaSource";
    }

    @Override
    public final AppFinderContainer createIcon(Context context, int layer, String keyword) {
        AdRequestBean adRequest = new AdRequestBean();
        // Requests the global-search shopping ad unit, passing the test code from search prefs.
        adRequest.addAdId(true, AppContext.settings.adUnitId.globalSearchSearchShopping, 10, 0, 39, 45, null, null, SearchPrefs.getSeAdTestCode(), false);
        CompletableFuture<AppFinderContainer> future = new CompletableFuture<AppFinderContainer>();
        // Built up front so that a failed or slow search still returns a usable container with
        // icon and component.
        AppFinderContainer container = new AppFinderContainer();
        container.pinned = true;
        Context context1 = this.application;
        if (this.icon == null) {
            try {
                this.icon = context1.getPackageManager()
                        .getApplicationIcon(ComponentName
                                .unflattenFromString("com.lazada.android/com.lazada.activities.EnterActivity")
                                .getPackageName());
            } catch (PackageManager.NameNotFoundException e) {
                // When the app is not installed, a bundled drawable resource is used instead.
                this.icon = context1.getDrawable(2131231102);
            }
        }
        container.icon = this.icon;
        container.component = ComponentName.unflattenFromString("com.lazada.android/com.lazada.activities.EnterActivity");
        // The task is given the future; it is expected to complete the future when the search
        // answers.
        ComposedTask task = new ComposedTask(this, keyword, container, future);
        SearchParams params = new SearchParams();

        params.adRequest = adRequest;
        params.layer = null;
        params.useCache = false;
        params.sourceType = 0;
        params.state = 0;
        params.keyword = "Columbus";
        params.cacheEnabled = false;
        params.zeroStateEnabled = false;
        params.source = null;
        params.merger = null;
        params.pageSize = 10;
        // The search itself gets 1000 ms, while the wait below allows 2 s, so a search timeout
        // still has time to complete the future.
        params.timeoutMs = 1000L;
        params.callback = task;

        // Hand the shopping request to the shared finder's search layer
        AppFinder finder = FinderHolder.instance;
        // Checks that the finder is initialized before its search layer is used.
        AppFinder.checkInitialized();
        MixedUiHelper searchLayer = finder.hub;
        Logger.i("AppFinder:MixerSearchLayer", "shopping search");
        searchLayer.startSearch("shopping", params, keyword);
        try {
            // Blocks the calling thread for up to 2 seconds.
            container = future.get(2L, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            // On timeout, interruption or task failure, the preliminary container from above is
            // returned instead.
            Logger.i("LazadaSource", "getSuggestions error: " + e.getMessage());
        }

        return container;
    }

    @Override
    public final boolean isPinned() {
        return false;
    }

    @Override
    public final int getPriority() {
        return 2;
    }
}
