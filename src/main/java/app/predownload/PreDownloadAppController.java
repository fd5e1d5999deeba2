/*
 * Answers a search task's configuration queries, almost all by checking whether the task's query
 * is empty and which searchType it carries. Several boolean checks also report a card exposure for
 * the query whenever they return true, so each such call has that side effect.
 * getDefaultSearchItem picks one pre-download package from SpreConfig and keeps its shown and
 * clicked state in step with the ServerConfig prefs. getPendingItems builds icon slots from
 * PreInstallIconManager and rewrites that manager's key sets. The task is fixed at construction
 * and read on every call.
 */
package app.predownload;

import android.content.Context;
import android.text.TextUtils;

import app.adapter.extras.AppHelper;
import collections.EmptyList;
import app.coroutine2.UnsafeLazyImpl;
import kotlin.Pair;
import app.delegate.TaggedDelegate;
import app.dispatch3.DispatchHolder;
import app.finder.dispatch.SearchSource;
import app.finder.dispatch.SearchableSourceRegistry;
import app.finder.startup.AppContext;
import app.finder5.AppFinder;
import app.finder5.FinderHolder;
import logging.Logger;
import app.positions.PositionItemCache;
import app.search.base.AbstractSearchConfig;
import app.search.config.ColumnFactory;
import app.search.config2.SearchPrefs;
import app.search.config2.ServerConfig;
import app.search.strings.SearchStrings;
import app.search.util.AppSearchUtils;
import app.task.HideAppsHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public final class PreDownloadAppController extends AbstractSearchConfig {
    /**
     * The owning search task: query and searchType drive the decisions, and pool supplies
     * getAdProvider.
     */
    public final BranchSearchTask this$0;
    /** The search this controller serves, as the in-app source report reads it (its query as code). */
    public final BranchSearchTask getAppInfo() {
        return this$0;
    }

    /**
     * Returns (package, rank) for the configured pre-download app, or ("", 0) whenever it must not
     * show. A change of package or of the show limit since the last returned item resets clicked
     * to false and the show count to zero, both in memory and in prefs, so a changed package or
     * limit starts with no clicks and no shows.
     */
    @Override
    public final Pair getDefaultSearchItem() {
        String tag = "PreDownloadAppController";
        SpreConfig spreConfig = SpreConfig.instance;
        boolean preDownloadSwitch = Boolean.TRUE.equals(spreConfig.downloadEnabled);
        Integer zero = 0;
        Pair pair2;
        if (preDownloadSwitch && !TextUtils.isEmpty(spreConfig.packageName)) {
            Logger.logDebug(tag, "preDownloadPkg: " + spreConfig.packageName + ", lastPreDownloadPkg: " + spreConfig.pendingPackage);
            Integer preDownloadAdLoad = spreConfig.priority;
            Logger.logDebug(tag, "preDownloadAdload: " + preDownloadAdLoad + ", lastPreDownloadAdload: " + spreConfig.retryCount);
            if (!Objects.equals(spreConfig.pendingPackage, spreConfig.packageName) || !Objects.equals(spreConfig.retryCount, preDownloadAdLoad)) {
                Logger.logDebug(tag, "preDownload pkg or PreDownloadAdload is update, reset show state");
                spreConfig.clicked = Boolean.FALSE;
                ServerConfig.prefs.putBoolean("sp_predownload_clicked", false);
                spreConfig.slot = zero;
                ServerConfig.prefs.putInt(0, "sp_predownload_show_count");
            }
            Integer preDownloadPosition = spreConfig.rank;
            Logger.logDebug(tag, "preDownloadPosition: " + preDownloadPosition + ", preDownloadShowCount: " + spreConfig.slot + ", preDownloadAdLoad: " + preDownloadAdLoad + ", PreDownloadPkg: " + spreConfig.packageName);
            if (Boolean.TRUE.equals(spreConfig.clicked)) {
                Logger.logDebug(tag, "preDownload app is clicked, skip");
                pair2 = new Pair("", zero);
            } else {
                boolean initialized = AppFinder.initialized;
                AppFinder finder = FinderHolder.instance;
                // An empty app name from the cache is not final: the package is dropped only if it
                // is in the hidden set or has no launch intent.
                if (TextUtils.isEmpty(AppHelper.getAppName(finder.getContext(), spreConfig.packageName))) {
                    Logger.logDebug(tag, "!isAppInstalled() from cache");
                    Context context = finder.getContext();
                    String pkg = spreConfig.packageName;
                    if (HideAppsHelper.hiddenPackages.contains(pkg) || context.getPackageManager().getLaunchIntentForPackage(pkg) == null) {
                        Logger.logDebug(tag, "!isPackageInstalledAndLaunchable(), skip");
                        return new Pair("", zero);
                    }
                }
                // A limit of 0 means no cap. Example: a limit of 3 with slot already at 3 skips,
                // and a limit of 3 with slot at 2 is returned. This method reads slot but never
                // increments it.
                if (preDownloadAdLoad.intValue() != 0 && spreConfig.slot.intValue() >= preDownloadAdLoad.intValue()) {
                    Logger.logDebug(tag, "preDownload app is reach max show count, skip");
                    pair2 = new Pair("", zero);
                } else {
                    // Recording the package and limit as the last ones returned is what the reset
                    // check above compares against on the next call.
                    String lastPkg = spreConfig.pendingPackage = spreConfig.packageName;
                    ServerConfig.prefs.putString("sp_last_predownload_pkg", lastPkg);
                    int adLoad = preDownloadAdLoad;
                    spreConfig.retryCount = preDownloadAdLoad;
                    ServerConfig.prefs.putInt(adLoad, "sp_last_predownload_adload");
                    pair2 = new Pair(spreConfig.packageName, preDownloadPosition);
                }
            }
        } else {
            Logger.logDebug(tag, "preDownloadSwitch is off or pkg is empty, skip");
            pair2 = new Pair("", zero);
        }
        return pair2;
    }

    @Override
    public final int getMaxResults() {
        // Type 256 lifts the cap entirely, -1 gets a fixed 10, and every other type uses the limit
        // from prefs.
        int searchType = this.this$0.searchType;
        if (searchType == 256) {
            return Integer.MAX_VALUE;
        }
        if (searchType != -1) {
            return SearchPrefs.getTargetSearchResultLimit();
        }
        return 10;
    }

    @Override
    public final int getRetryCount() {
        if (TextUtils.isEmpty((CharSequence) this.this$0.query)) {
            return 1;
        }
        return 3;
    }

    @Override
    public final boolean isEnabled() {
        // An empty query disables. searchType -1 is enabled outright, 259 follows the registry
        // switch for a fixed package name, and any other type is disabled.
        boolean enabled = true;
        if (TextUtils.isEmpty((CharSequence) this.this$0.query)) {
            return false;
        }
        int searchType = this.this$0.searchType;
        if (searchType != -1) {
            if (searchType != 259) {
                return false;
            }
            SearchableSourceRegistry registry = SearchableSourceRegistry.instance;
            enabled = SearchableSourceRegistry.isSwitchOn("com.mi.android.globalFileexplorer");
        }
        return enabled;
    }

    @Override
    public final boolean shouldSkipAds() {
        // True for searchType 258 without any report, and for -1 after reporting the settings
        // card. False for an empty query, for the settings switch off, or for other types; the
        // switch counts as on when unset.
        if (TextUtils.isEmpty((CharSequence) this.this$0.query)) {
            return false;
        }
        if (!SearchPrefs.getSwitch("setting_is_open_or_not", true)) {
            return false;
        }
        int searchType = this.this$0.searchType;
        if (searchType == -1) {
            int fen = SearchStrings.sourceId;
            app.exposure.ExposureReporter.reportCard("settings", "", this.this$0.query);
            return true;
        } else if (searchType != 258) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public final ColumnFactory getAdProvider() {
        return this.this$0.pool;
    }

    @Override
    public final List getAdsForPosition(int position) {
        return (List) PositionItemCache.getItemsByPosition().get(position);
    }

    @Override
    public final TaggedDelegate getItemFilter() {
        BranchSearchTask branchSearchTask = this.this$0;
        if (TextUtils.isEmpty((CharSequence) branchSearchTask.query)) {
            return null;
        }
        return new TaggedDelegate(this, 21);
    }

    /**
     * Returns one pair per eligible icon, in iconItems order: (pkg, position) when the package is
     * installed, ("", position) when it is not. Both key sets are cleared and needsRefresh is set
     * before filtering, so a later exception returns an empty list with the sets left as far as
     * they got.
     */
    @Override
    public final List getPendingItems() {
        UnsafeLazyImpl lazyHolder = PreInstallIconManager.lazyHolder;
        PreInstallIconManager preInstallIconManager = AppSearchUtils.getConfigInstance();
        List emptyList = EmptyList.INSTANCE;
        try {
            // With the switch off or a show limit of 0 there are no slots at all, unlike
            // getDefaultSearchItem, where 0 means no cap.
            if (!SearchPrefs.isSpreDownloadScSwitchOn()) {
                return emptyList;
            }
            if (SearchPrefs.getSpreDownloadAdLoad() == 0) {
                return emptyList;
            }
            Set availableKeys = preInstallIconManager.availableKeys;
            availableKeys.clear();
            Set positions = preInstallIconManager.shownKeys;
            positions.clear();
            preInstallIconManager.needsRefresh = true;
            ArrayList list = new ArrayList();
            Iterable iconItems = (Iterable) preInstallIconManager.iconItems;
            ArrayList candidates = new ArrayList();
            for (Object element : iconItems) {
                IconItemState item = (IconItemState) element;
                if (!item.isValid()) {
                    continue;
                }
                int position = item.position;
                // Eligible positions are 1 to 5. Example: with a limit of 3, an unclicked item at
                // position 3 shown twice passes; the same item shown 3 times, or placed at
                // position 6, is skipped.
                if (1 <= position && position < 6 && !item.hasClicked && item.showCount < SearchPrefs.getSpreDownloadAdLoad()) {
                    String pkg = item.pkg;
                    // A missing app is only kept when the item carries full display data
                    if (pkg.length() > 0 && !PreInstallIconManager.isAppInstalled(pkg)
                            && !(item.iconUrl.length() > 0 && item.name.length() > 0 && item.url.length() > 0)) {
                        continue;
                    }
                    candidates.add(element);
                }
            }
            Iterator iterator = candidates.iterator();
            while (iterator.hasNext()) {
                IconItemState item = (IconItemState) iterator.next();
                String pkg = item.pkg;
                int position = item.position;
                // Installed packages go to availableKeys. Other items, including those with an
                // empty pkg, add their position to shownKeys and get an empty package in the pair.
                if (pkg.length() > 0 && PreInstallIconManager.isAppInstalled(pkg)) {
                    availableKeys.add(pkg);
                    list.add(new Pair(pkg, Integer.valueOf(position)));
                    continue;
                }
                positions.add(Integer.valueOf(position));
                list.add(new Pair("", Integer.valueOf(position)));
            }
            return list;
        } catch (Exception e) {
            return emptyList;
        }
    }

    @Override
    public final boolean isAdsSuppressed() {
        // If the fixed package is searchable or its corpus is enabled, the answer is false with no
        // report. Otherwise only searchType -1 can be true, and only when the SMS read permission
        // is granted (0 is PERMISSION_GRANTED) and the SMS switch, which defaults to off, is on;
        // the messages card is then reported.
        boolean suppressed = false;
        if (TextUtils.isEmpty((CharSequence) this.this$0.query)) {
            return false;
        }
        SearchableSourceRegistry registry = SearchableSourceRegistry.instance;
        if (!SearchableSourceRegistry.isSearchable("com.android.mms") && !SearchPrefs.isComponentCorpusEnabled("com.android.mms")) {
            if (this.this$0.searchType != -1) {
                return false;
            }
            if (androidx.core.content.ContextCompat.checkSelfPermission(AppContext.context, "android.permission.READ_SMS") == 0 && SearchPrefs.getSwitch("sms_is_open_or_not", false)) {
                suppressed = true;
            }
            if (suppressed) {
                int fen = SearchStrings.sourceId;
                SearchSource note = SearchSource.NOTE;
                app.exposure.ExposureReporter.reportCard("messages", "", this.this$0.query);
            }
        }
        return suppressed;
    }

    @Override
    public final boolean isFallbackAllowed() {
        // True only with a non-empty query, the widget switch on (default on) and widgets enabled.
        // searchType is not consulted, and the service card is reported when the answer is true.
        if (TextUtils.isEmpty((CharSequence) this.this$0.query)) {
            return false;
        }
        if (!SearchPrefs.getSwitch("switch_widget", true)) {
            return false;
        }
        if (com.mi.appfinder.ui.globalsearch.searchPage.widget.WidgetManager.isWidgetEnabled()) {
            int fen = SearchStrings.sourceId;
            app.exposure.ExposureReporter.reportCard("service_card", "", this.this$0.query);
            return true;
        }
        return false;
    }

    @Override
    public final DispatchHolder getSearchConfig() {
        // Builds a new holder on each call, bound to the application context.
        return new DispatchHolder(AppContext.context);
    }

    @Override
    public final boolean shouldShowHistory() {
        // An empty query follows the home recommended-apps preference instead. Otherwise the app
        // switch must be on; then -1 reports the local app card and returns true, 256 returns true
        // without a report, and other types return false.
        if (TextUtils.isEmpty((CharSequence) this.this$0.query)) {
            return SearchPrefs.isHomeRecommendAppsOpen();
        }
        boolean show = false;
        if (!SearchPrefs.getSwitch("app_is_open_or_not", true)) {
            return false;
        }
        int searchType = this.this$0.searchType;
        if (searchType == -1) {
            int fen = SearchStrings.sourceId;
            app.exposure.ExposureReporter.reportCard("local_app", "", this.this$0.query);
            return true;
        }
        if (searchType == 256) {
            show = true;
        }
        return show;
    }

    @Override
    public final List getAdItems() {
        // Delegates to the prediction service's top stack widget list.
        boolean hasPredictApps = com.mi.appfinder.ui.globalsearch.aipredict.StackAiEnginService.hasPredictApps;
        return com.mi.appfinder.ui.globalsearch.aipredict.StackAiEnginService.INSTANCE.getTopStackWidgetPredict();
    }

    @Override
    public final boolean isPreloadBlocked() {
        // Needs a non-empty query, the toggles switch (on by default) and searchType -1; the
        // toggles card is reported before returning true.
        if (TextUtils.isEmpty((CharSequence) this.this$0.query)) {
            return false;
        }
        if (!SearchPrefs.getSwitch("switch_toggles", true)) {
            return false;
        }
        if (this.this$0.searchType == -1) {
            int fen = SearchStrings.sourceId;
            app.exposure.ExposureReporter.reportCard("toggles", "", this.this$0.query);
            return true;
        }
        return false;
    }

    @Override
    public final boolean isCacheable() {
        // Follows the same pattern as isPreloadBlocked, using the shortcuts switch and the
        // shortcuts card.
        if (TextUtils.isEmpty((CharSequence) this.this$0.query)) {
            return false;
        }
        if (!SearchPrefs.getSwitch("searchable_switch_shortcuts", true)) {
            return false;
        }
        if (this.this$0.searchType == -1) {
            int fen = SearchStrings.sourceId;
            app.exposure.ExposureReporter.reportCard("shortcuts", "", this.this$0.query);
            return true;
        }
        return false;
    }

    public PreDownloadAppController(BranchSearchTask branchSearchTask) {
        super();
        this.this$0 = branchSearchTask;
    }
}
