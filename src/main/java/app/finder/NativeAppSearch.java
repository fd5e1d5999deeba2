/*
 * Local app and shortcut search that answers finder requests through a ViewFader. init2 stores the
 * context and dispatcher, starts the shared RecallEngine with a LoaderCallback registered, and
 * sets loading. While that flag is set, typed searches are parked as a PendingSearch, and
 * zero-query requests are answered straight from the package manager and LauncherApps. Otherwise
 * startSearch submits a NormalQueryTask and deliverResults submits a ZeroSearchTask to the engine.
 * The two CompatHelper recall caches, which refreshRecallCache replaces wholesale, feed the
 * ranking in KeySearchTask.
 */
package app.finder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.os.UserHandle;
import android.text.TextUtils;

import app.ai.TaskDispatcher;
import app.camera.compat.CompatHelper;
import app.dispatch2.StringFormatter;
import logging.Logger;
import app.search.config.AppHelper;
import app.search6.ResultCallback;
import app.search6.ViewFader;
import app.names.AppNameIndex;
import app.task.SearchConfig;
import app.tracking.ActionConsumer;

import com.mi.appfinder.common.bean.AppEntity;
import com.mi.appfinder.common.bean.FinderContainer;
import com.mi.appfinder.common.bean.FinderEntity;
import com.mi.appfinder.common.bean.ShortcutEntity;
import com.mi.appfinder.strategy.local.recall.vocabulay.db.VocabulayDbManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import search.match.GroupedSearchMatch;
import search.match.SearchMatch;

public final class NativeAppSearch implements ResultCallback {
    public Context context;
    public TaskDispatcher listener;
    /**
     * Set by init2 once the engine has been started; while true, both search entry points take
     * their loading paths. volatile makes a write from one thread visible to readers on others.
     */
    public volatile boolean loading = false;
    /**
     * Recall helpers for apps and shortcuts; KeySearchTask ranks against them and
     * refreshRecallCache replaces their contents.
     */
    public final CompatHelper appsRecall = new CompatHelper("apps_recall", new AppHelper(11));
    public final CompatHelper shortcutsRecall = new CompatHelper("shortcuts_recall", new AppHelper(11));
    /**
     * callback and query hold the most recent startSearch request; NormalQueryTask reads callback
     * when results arrive and drops them if it is null.
     */
    public ViewFader callback;
    public String query;
    /**
     * Only one parked search is kept, because each startSearch made while loading overwrites it.
     */
    public PendingSearch pendingSearch;

    /**
     * Builds an AppEntity from a match, carrying its hit count and subtitle. The first topNum
     * entities go into entities and any beyond that into spareEntities, which callers use to
     * backfill. A null item adds nothing.
     */
    public static void addAppEntity(NativeAppSearch appSearch, SearchMatch item, ArrayList entities, String pkgName, int topNum, ArrayList spareEntities) {
        if (item != null) {
            ComponentName componentName = item.source.componentName;
            int hitCount = item.hitCount;
            UserHandle userHandle = item.userHandle;
            String matchTitle = item.matchTitle;
            String keyHighlightTagTitle = item.subtitle;
            AppEntity iconEntity = new AppEntity(-1, pkgName, matchTitle, keyHighlightTagTitle, 1, 0, null, componentName, userHandle, hitCount);
            if (entities.size() < topNum) {
                entities.add(iconEntity);
            } else {
                spareEntities.add(iconEntity);
            }
        }
    }

    /**
     * Filters duplicate contacts shortcuts. Only items whose uniqueString is the contacts package
     * are checked. Such an item counts as an issue when an already-collected contacts entity's
     * title ends with its matchTitle; for example, an existing title "Call Bob" rejects a new
     * match titled "Bob". Entities with a null title are passed over, and a null item returns
     * false.
     */
    public static boolean isIssueShortcut(ArrayList entities, GroupedSearchMatch item) {
        if (item != null) {
            String pkgName = item.uniqueString;
            String shortcutTitle1 = item.matchTitle;
            String shortcutTitle2 = null;
            if (!"com.android.contacts".equals(pkgName)) {
                return false;
            }
            for (int i = 0; i < entities.size(); ++i) {
                FinderEntity abstractEntity = (FinderEntity) entities.get(i);
                if ((!"com.android.contacts".equals(abstractEntity.packageName)) || (abstractEntity.title == null)) continue;
                shortcutTitle2 = abstractEntity.title.toString();
                if (shortcutTitle2.endsWith(shortcutTitle1)) {
                    Logger.debug("AppFinder\uFF1ANativeAppSearchImp", "filterIssueShortcut: issue shortcut: " + shortcutTitle1);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the calling user's shortcuts for pkgName, or unrestricted by package when pkgName is
     * empty. It returns null when LauncherApps is missing, when the caller lacks shortcut host
     * permission, or when getShortcuts throws, so callers must null-check.
     */
    public static List queryShortcuts(Context context, String pkgName) {
        LauncherApps mLauncherApps_v4 = context.getSystemService(LauncherApps.class);
        List shortcuts = null;
        if ((mLauncherApps_v4 != null) && (mLauncherApps_v4.hasShortcutHostPermission())) {
            List result = new ArrayList();
            try {
                LauncherApps.ShortcutQuery query = new LauncherApps.ShortcutQuery();
                query.setQueryFlags(11);
                if (!TextUtils.isEmpty(pkgName)) {
                    query.setPackage(pkgName);
                }
                shortcuts = mLauncherApps_v4.getShortcuts(query, android.os.Process.myUserHandle());
                Logger.i("AppFinder\uFF1ANativeAppSearchImp", new StringBuilder("getShortcuts():").append(shortcuts != null ? shortcuts.size() : 0).toString());
            } catch (Exception ex) {
                Logger.error("AppFinder\uFF1ANativeAppSearchImp", "Exception:", ex);
            }
        } else {
            Logger.warn("AppFinder\uFF1ANativeAppSearchImp", "load shortcut failure: launcherApps is null or has no permission");
        }
        return shortcuts;
    }

    @Override
    public final void deliverResults(int limit, List list, int option, ViewFader callback2) {
        Logger.debug("AppFinder\uFF1ANativeAppSearchImp", "NativeAppSearchImp zeroSearch start search, search Str= ");
        if (loading) {
            Logger.debug("AppFinder\uFF1ANativeAppSearchImp", "search() native data is loading");
            Logger.debug("AppFinder\uFF1ANativeAppSearchImp", "nativeDataLoading: " + loading + " queryPkgsFromPM");
            // While the recall data is still loading, fall back to the package manager
            ArrayList<FinderEntity> appEntities = new ArrayList<>();
            ArrayList shortcutEntities = new ArrayList();
            ArrayList<String> packageNames = new ArrayList<>();
            // One try covers both loops, so a failure such as an unknown package name ends the
            // whole fallback, but entities gathered before it are still reported.
            try {
                if (option == 1 || option == 3) {
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.addCategory("android.intent.category.LAUNCHER");
                    PackageManager packageManager = context.getPackageManager();
                    for (int i = 0; i < list.size(); i++) {
                        String pkgName = (String) list.get(i);
                        ApplicationInfo applicationInfo = packageManager.getPackageInfo(pkgName, 0).applicationInfo;
                        // Packages without an icon are skipped; for the rest, the first launcher
                        // activity found becomes the entity's component.
                        if (applicationInfo.icon != 0) {
                            intent.setPackage(pkgName);
                            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
                            if (!resolveInfos.isEmpty()) {
                                ResolveInfo info = resolveInfos.iterator().next();
                                if (info != null) {
                                    appEntities.add(new AppEntity(-1, pkgName, applicationInfo.loadLabel(packageManager),
                                            "", 1, 0, new ComponentName(pkgName, info.activityInfo.name)));
                                    packageNames.add(pkgName);
                                    // Equality is checked after each add, so the loop stops once
                                    // limit apps are collected.
                                    if (appEntities.size() == limit) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                if (option == 2 || option == 3) {
                    // Shortcut sources are the apps found above first, then AppNameIndex
                    // entries not already listed.
                    for (String pkgName : (ArrayList<String>) AppNameIndex.names) {
                        if (!packageNames.contains(pkgName)) {
                            packageNames.add(pkgName);
                        }
                    }
                    // At most four shortcuts are gathered: the inner break stops the current
                    // package and the outer one stops moving on to the next.
                    for (String pkgName : packageNames) {
                        List shortcuts = queryShortcuts(context, pkgName);
                        if (shortcuts == null) {
                            continue;
                        }
                        // If the label lookup throws, the title becomes the short label followed
                        // by ": " and an empty name.
                        String appName = "";
                        try {
                            appName = com.bumptech.glide.c_2.appLabel(context, pkgName);
                        } catch (Exception e) {
                            Logger.exception("AppFinder\uFF1ANativeAppSearchImp", e);
                        }
                        for (ShortcutInfo info : (List<ShortcutInfo>) shortcuts) {
                            // Shortcuts without an id are skipped, since the id fills the slot
                            // that the recall path fills with extraKey.
                            if (info == null || TextUtils.isEmpty(info.getId())) {
                                continue;
                            }
                            shortcutEntities.add(new ShortcutEntity(-1, info.getPackage(), info.getShortLabel() + ": " + appName,
                                    info.getLongLabel(), 2, 0, info.getId(), info.isDynamic(), info.getRank(),
                                    info.getActivity()));
                            Logger.i("AppFinder\uFF1ANativeAppSearchImp", "queryPkgsFromPM: shortcuts size: " + shortcutEntities.size());
                            if (shortcutEntities.size() == 4) {
                                break;
                            }
                        }
                        if (shortcutEntities.size() == 4) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                Logger.exception("AppFinder\uFF1ANativeAppSearchImp", e);
            }
            ArrayList containers = new ArrayList();
            // Containers are tagged 11 for apps and 12 for shortcuts, and only non-empty ones are
            // added; if both are empty the callback is not called at all.
            if (appEntities.size() > 0) {
                containers.add(new FinderContainer(null, 11, appEntities));
            }
            if (!shortcutEntities.isEmpty()) {
                containers.add(new FinderContainer(null, 12, shortcutEntities));
            }
            if (containers.size() > 0) {
                callback2.reportResult(containers);
            }
            return;
        }
        Logger.debug("AppFinder\uFF1ANativeAppSearchImp", "NativeAppSearchImp startZeroQuery");
        // Once loading is over, the zero query is submitted to the engine as a ZeroSearchTask
        // instead of being answered here.
        SearchEngine searchEngine = SearchEngine.getInstance(context);
        searchEngine.engine.submit(new ZeroSearchTask(this, callback2, limit, list, option));
    }

    @Override
    public final void openItem(Context context, String str, int topNum, ViewFader mainHandler) {
        // Delegates to startSearch; the context argument is not used.
        startSearch(str, topNum, mainHandler);
    }

    /**
     * Builds the display title for a recalled shortcut. When both are non-empty, matchTitle and
     * the app label are passed with ": " to StringFormatter.concat. With no label it returns
     * matchTitle, or "" if that is empty too. With an empty matchTitle it returns the label alone.
     */
    public final String getShortcutTitle(GroupedSearchMatch item) {
        String shortcutTitle = item.matchTitle;
        String appName = com.bumptech.glide.c_2.appLabel(context, item.uniqueString);
        if ((!TextUtils.isEmpty(appName)) && (!TextUtils.isEmpty(item.matchTitle))) {
            shortcutTitle = StringFormatter.concat(item.matchTitle, ": ", appName);
        }
        if (TextUtils.isEmpty(appName)) {
            return TextUtils.isEmpty(shortcutTitle) ? "" : shortcutTitle;
        }
        return TextUtils.isEmpty(shortcutTitle) ? appName : shortcutTitle;
    }

    public final void init2(Context context2, TaskDispatcher taskDispatcher) {
        context = context2;
        listener = taskDispatcher;
        // The vocabulary database is initialised on every call, before the loading check.
        VocabulayDbManager.INSTANCE.initDb(context2);
        Logger.debug("AppFinder\uFF1ANativeAppSearchImp", "NativeAppSearchImp init() ");
        // A second call while loading returns without registering another LoaderCallback or
        // restarting the engine.
        if (loading) {
            Logger.debug("AppFinder\uFF1ANativeAppSearchImp", "init() native data is loading");
            return;
        }
        RecallEngine engine = SearchEngine.getInstance(context2).engine;
        LoaderCallback callback = new LoaderCallback(this);
        // The callback is registered under the engine's locks before start is called, so it is
        // already in place for whatever the engine reports once started.
        synchronized (engine.lock) {
            int configValue = SearchConfig.level;
            synchronized (engine.listeners) {
                engine.listeners.add(callback);
            }
            engine.start();
        }
        // Set only after start returns, and never cleared in this class.
        loading = true;
    }

    public final void startSearch(String query2, int limit, ViewFader mainHandler) {
        Logger.debug("AppFinder\uFF1ANativeAppSearchImp", "NativeAppSearchImp start search, search Str= " + query2);
        callback = mainHandler;
        query = query2;
        // The callback and query fields above are updated even when the request is parked, so
        // NormalQueryTask later reports to the newest handler.
        if (loading) {
            Logger.debug("AppFinder\uFF1ANativeAppSearchImp", "search() native data is loading");
            pendingSearch = new PendingSearch(this, query2, limit, mainHandler, 0);
            return;
        }
        Logger.debug("AppFinder\uFF1ANativeAppSearchImp", "NativeAppSearchImp startNormalQuery, search Str= " + query2);
        SearchEngine searchEngine = SearchEngine.getInstance(context);
        searchEngine.engine.submit(new NormalQueryTask(this, query2, limit));
    }

    /** refreshRecallCache under the name the search manager calls it by. */
    public final void setAdsForPosition(int type, List list) {
        refreshRecallCache(type, list);
    }

    /**
     * Clearing first makes the new list replace the cache rather than merge into it; each element
     * is then passed to an ActionConsumer bound to the same helper.
     */
    public final void refreshRecallCache(int type, List list) {
        // type 1 refreshes the apps cache and type 2 the shortcuts cache. A null list leaves the
        // cache untouched.
        if (type == 1 && list != null) {
            ((ConcurrentHashMap) this.appsRecall.source).clear();
            list.forEach(new ActionConsumer(this.appsRecall, 2));
        } else {
            if (type == 2 && list != null) {
                ((ConcurrentHashMap) this.shortcutsRecall.source).clear();
                list.forEach(new ActionConsumer(this.shortcutsRecall, 2));
            }

        }
    }
}
