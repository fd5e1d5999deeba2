/*
 * Builds and caches the local search sources, and picks which of them are active for a given
 * search configuration. One grouped task dispatcher, created lazily, is shared by all the sources.
 * init creates the shortcut, app and settings sources and queues the settings loading on the
 * shared loader executor. updateEnabled queues another settings refresh. updateSearchConfig
 * returns the sources that a config enables, creating missing ones on demand and reusing the
 * cached ones.
 */
package app.search6;

import android.content.Context;

import app.ai.GroupedTaskDispatcher;
import app.ai.TaskDispatcher;
import app.camera.compat.CompatHelper;
import app.dispatch3.DispatchHolder;
import app.dispatch5.SizeQuirks;
import app.executor.AppFinderExecutors;
import app.finder.NativeAppSearch;
import app.finder.dispatch.SearchableSourceRegistry;
import app.layout.ViewportLayoutHelper;
import logging.Logger;
import app.search.base.AbstractSearchConfig;
import app.search.base.SearchSourceApi;
import app.search.config.ColumnFactory;
import app.search.config.SearchRemoteConfig;
import app.search4.SearchRefreshTask;
import app.search4.SearchableController;
import app.search4.SearchableSourceConfig;
import app.search4.SystemSearchableTask;
import app.sources.AppSource;
import app.tracking.ActionConsumer;
import app.util.HandlerExecutor;
import search.widget.WidgetSearchImpl;
import feature.registry.FeatureRegistry;
import sms.SmsSearchProvider;

import com.google.common.util.concurrent.NumberedThreadFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class SearchSourceManager implements SearchSourceApi {
    /**
     * App search source, created by init or on demand in updateSearchConfig, then reused.
     */
    public NativeAppSearch appSource;
    public final Context context;
    public GroupedTaskDispatcher dispatcher;
    /**
     * Thread factory behind the dispatcher, created the first time getDispatcher runs.
     */
    public NumberedThreadFactory executor;
    public AppSource shortcutSource;
    public AppSource toggleSource;
    public WidgetSearchImpl widgetSource;
    public SearchableController settingsSource;
    public ViewFader viewSource;
    public boolean initialized = false;

    /**
     * Only the context is stored; the layout helper argument is not kept.
     */
    public SearchSourceManager(Context mShortcutsUpdater, ViewportLayoutHelper mCallback) {
        this.context = mShortcutsUpdater;
    }

    /**
     * Lazy getter. The first call builds the thread factory and then the dispatcher, and later
     * calls return the same dispatcher, so every source shares one.
     */
    public final TaskDispatcher getDispatcher() {
        if (this.dispatcher == null) {
            if (this.executor == null) {
                this.executor = new NumberedThreadFactory(new FeatureRegistry(2), new AtomicLong(0L), 0);
            }
            this.dispatcher = new GroupedTaskDispatcher(new com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.source.preload.MultiKindProgressListener(this.executor, 22));
        }
        return this.dispatcher;
    }

    public final void init() {
        // Makes sure the dispatcher exists before any source is set up with it.
        getDispatcher();
        this.initialized = true;
        AppSource appSource2 = new AppSource(1);
        this.shortcutSource = appSource2;
        appSource2.setup(this.context, getDispatcher());
        NativeAppSearch appAppSource = new NativeAppSearch();
        this.appSource = appAppSource;
        appAppSource.init2(this.context, getDispatcher());
        SearchableController settingsHandler = new SearchableController();
        // The settings controller needs its query state before it is handed to the refresh task.
        settingsHandler.queryState = new SizeQuirks(7);
        this.settingsSource = settingsHandler;
        // The icon loader is shared through SearchableSourceRegistry. It is created here only when
        // none is set yet, and it is stored there so later callers reuse it.
        SearchRemoteConfig iconLoader = SearchableSourceRegistry.pendingLoader;
        if (iconLoader == null) {
            SearchRemoteConfig existing = new SearchRemoteConfig(18);
            SearchableSourceRegistry.pendingLoader = existing;
            iconLoader = existing;
        }
        TaskDispatcher dispatcher = getDispatcher();
        HandlerExecutor settingsExecutor = AppFinderExecutors.loaderExecutor;
        if (settingsExecutor != null) {
            // Queues loading of the system searchable entries before the refresh task is submitted
            // below.
            settingsExecutor.execute(new SystemSearchableTask(this.context));
        }
        // Dispatcher and source config must be set before the refresh is queued; updateEnabled
        // treats a null sourceConfig as not yet initialized.
        settingsHandler.dispatcher = dispatcher;
        settingsHandler.sourceConfig = new SearchableSourceConfig(this.context, iconLoader);
        settingsHandler.queryState.getClass();
        // The first refresh uses mode 0; updateEnabled passes 1.
        settingsExecutor.execute(new SearchRefreshTask(settingsHandler, 0));
    }

    /**
     * Does nothing until init has built the settings controller and its config. When the flag is
     * true, the system searchable entries are reloaded first, and a refresh task is queued in
     * either case.
     */
    public final void updateEnabled(boolean mLauncherName) {
        SearchableController settingsHandler = this.settingsSource;
        if (settingsHandler == null || settingsHandler.sourceConfig == null) {
            return;
        }
        if (mLauncherName) {
            HandlerExecutor settingsExecutor = AppFinderExecutors.loaderExecutor;
            if (settingsExecutor != null) {
                settingsExecutor.execute(new SystemSearchableTask(this.context));
            }
        }
        AppFinderExecutors.loaderExecutor.execute(new SearchRefreshTask(settingsHandler, 1));
    }

    /**
     * Synchronized, so concurrent updates cannot interleave the creation of the cached sources.
     * Each enabled kind adds at most one source, in a fixed order: apps, settings, SMS, shortcuts,
     * widgets, toggles.
     */
    public final synchronized ArrayList updateSearchConfig(AbstractSearchConfig mTaskDispatcher) {
        Logger.i("LocalSearchManager", "updateSearchConfig");
        ArrayList arrayList = new ArrayList();
        // Non-short-circuit OR: both flags are queried, and either one enables the app source.
        if (mTaskDispatcher.shouldShowHistory() | mTaskDispatcher.isCacheable()) {
            if (this.appSource == null) {
                NativeAppSearch appAppSource = new NativeAppSearch();
                this.appSource = appAppSource;
                Context context = this.context;
                TaskDispatcher dispatcher = getDispatcher();
                mTaskDispatcher.shouldShowHistory();
                appAppSource.init2(context, dispatcher);
            }
            // The item lists for positions 1 and 2 are pushed to the app source on every call, so
            // it follows the latest config.
            this.appSource.setAdsForPosition(1, mTaskDispatcher.getAdsForPosition(1));
            this.appSource.setAdsForPosition(2, mTaskDispatcher.getAdsForPosition(2));
            arrayList.add(this.appSource);
        }
        if (mTaskDispatcher.isEnabled()) {
            // The settings source comes from init. Its listener is replaced with the config's item
            // filter on each call.
            SearchableController settingsHandler = this.settingsSource;
            if (mTaskDispatcher.isEnabled()) {
                // The filter is fetched fresh from the config and cached in its itemFilter field.
                mTaskDispatcher.itemFilter = mTaskDispatcher.getItemFilter();
            }
            settingsHandler.listener = mTaskDispatcher.itemFilter;
            arrayList.add(this.settingsSource);
        }
        if (mTaskDispatcher.isAdsSuppressed()) {
            // The SMS provider is not cached, unlike the other sources, so a new one is built on
            // each call.
            arrayList.add(new SmsSearchProvider(this.context, getDispatcher()));
        }
        if (mTaskDispatcher.shouldSkipAds()) {
            if (this.shortcutSource == null) {
                AppSource source = new AppSource(1);
                this.shortcutSource = source;
                source.setup(this.context, getDispatcher());
            }
            AppSource shortcuts = this.shortcutSource;
            // Position 43 supplies the shortcut entries; a null list leaves the cached entries as
            // they are.
            List adsForPosition2 = mTaskDispatcher.getAdsForPosition(43);
            shortcuts.getClass();
            if (adsForPosition2 != null) {
                int size = adsForPosition2.size();
                // For example, 5 cached entries and a 4-item list clear the map and refill it,
                // while 4 cached entries and a 4-item list keep the map unchanged even if the
                // items differ.
                CompatHelper compatHelper2 = (CompatHelper) shortcuts.holder;
                // Rebuild the cached entries only when the item count changed
                if (size != ((ConcurrentHashMap) compatHelper2.source).size()) {
                    ((ConcurrentHashMap) compatHelper2.source).clear();
                    adsForPosition2.forEach(new ActionConsumer(compatHelper2, 2));
                }
            }
            arrayList.add(this.shortcutSource);
        }
        // The widget source needs both this flag and a non-null column factory from the config.
        boolean isFallbackAllowed = mTaskDispatcher.isFallbackAllowed();
        if (isFallbackAllowed) {
            mTaskDispatcher.adProvider = mTaskDispatcher.getAdProvider();
        }
        Logger.i("AbsNativeSearchConfig", "getWidgetService: " + mTaskDispatcher.adProvider);
        ColumnFactory columnFactory = mTaskDispatcher.adProvider;
        if (isFallbackAllowed && columnFactory != null) {
            // Context, dispatcher and column factory are bound only when the widget source is
            // first built; a later config with another factory does not replace them.
            if (this.widgetSource == null) {
                WidgetSearchImpl widgetSearch = new WidgetSearchImpl();
                this.widgetSource = widgetSearch;
                Context context = this.context;
                TaskDispatcher dispatcher = getDispatcher();
                widgetSearch.context = context;
                widgetSearch.executor = dispatcher;
                widgetSearch.nativeService = columnFactory;
            }
            WidgetSearchImpl widgetSource = this.widgetSource;
            // Position 60 supplies the widget entries, and the same count check applies as for the
            // shortcuts.
            List mLastQuery = mTaskDispatcher.getAdsForPosition(60);
            widgetSource.getClass();
            if (mLastQuery != null) {
                int size2 = mLastQuery.size();
                CompatHelper compatHelper3 = widgetSource.recall;
                if (size2 != ((ConcurrentHashMap) compatHelper3.source).size()) {
                    ((ConcurrentHashMap) compatHelper3.source).clear();
                    mLastQuery.forEach(new ActionConsumer(compatHelper3, 2));
                }
            }
            arrayList.add(this.widgetSource);
            Logger.i("LocalSearchManager", "WidgetSource added");
        }
        if (mTaskDispatcher.isPreloadBlocked()) {
            // The toggle source is configured once, when it is created; later calls reuse it even
            // if the config's searchConfig has changed.
            if (this.toggleSource == null) {
                this.toggleSource = new AppSource(0);
                if (mTaskDispatcher.isPreloadBlocked()) {
                    mTaskDispatcher.searchConfig = mTaskDispatcher.getSearchConfig();
                }
                Logger.i("AbsNativeSearchConfig", "getToggleService: " + mTaskDispatcher.searchConfig);
                DispatchHolder searchConfig = mTaskDispatcher.searchConfig;
                // Without a searchConfig, the toggle source gets no dispatcher or holder but is
                // still added below.
                if (searchConfig != null) {
                    AppSource source = this.toggleSource;
                    source.dispatcher = getDispatcher();
                    source.holder = searchConfig;
                }
            }
            AppSource toggle = this.toggleSource;
            if (toggle != null) {
                arrayList.add(toggle);
                Logger.i("LocalSearchManager", "ToggleSource added");
            }
        }
        // The list is new on every call, but apart from the SMS provider its entries are instances
        // cached across calls.
        return arrayList;
    }
}
