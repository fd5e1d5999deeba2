/*
 * Rebuilds the search app list and the deep-shortcut list on a worker thread, then notifies
 * callbacks on the main thread. run first checks the cancelled flag and opens a CarouselItemCache
 * as a try-with-resources resource. It then calls loadAllApps and loadDeepShortcuts, checking for
 * cancellation before each step and after the last one. When a PerformanceTracker is registered,
 * each step is timed and reported. Apps must load before shortcuts, because loadDeepShortcuts
 * keeps a shortcut only if appCache.hasPackage reports its package. A CancellationException from
 * checkCancelled is swallowed, so a cancelled run ends quietly without marking the loader as
 * loaded.
 */
package app.finder;

import ads_mobile_sdk.MessageBuilders;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.os.SystemClock;
import android.os.Trace;
import android.os.UserHandle;
import android.os.UserManager;
import android.text.TextUtils;
import android.util.Log;

import app.dispatch.DispatchRunnable;
import sources.ActivityRef;
import sources.AppSourceInfo;
import app.executor.AppFinderExecutors;
import logging.Logger;
import search.match.GroupedSearchMatch;
import search.match.SearchMatch;
import app.perf.PerformanceTracker;
import app.registry.ServiceRegistry;
import stats.SearchStats;
import app.task.HideAppsHelper;
import app.task.LauncherPackages;
import app.task.SetHolder;

import com.google.android.gms.internal.measurement.MultiKindTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;

public final class AppLoader implements Runnable {
    private static final String TAG = "AppFinder:LoaderTask";
    /**
     * Read under this object's monitor by run and checkCancelled; once it is true, the next
     * checkpoint throws and run stops.
     */
    public boolean cancelled;
    public final SearchEngine loaderContext;
    /**
     * Emptied and refilled by loadAllApps; loadDeepShortcuts then reads it through hasPackage to
     * decide which shortcuts to keep.
     */
    public final SearchResult appCache;
    /**
     * Its list is cleared at the start of every loadDeepShortcuts call, so an early return leaves
     * it empty.
     */
    public final io.sentry.internal.debugmeta.c_2 shortcutCache;
    public final PackageManager packageManager;
    /**
     * May be null; each non-null entry is wrapped in a DispatchRunnable and posted to the main
     * thread once loading finishes.
     */
    public final LoaderCallback[] tasks;
    public final UserManager userManager;
    public final LauncherApps launcherApps;

    public AppLoader(SearchEngine loaderContext, SearchResult appCache, io.sentry.internal.debugmeta.c_2 shortcutCache, LoaderCallback[] tasks) {
        this.loaderContext = loaderContext;
        this.appCache = appCache;
        this.shortcutCache = shortcutCache;
        this.packageManager = loaderContext.context.getPackageManager();
        this.tasks = tasks;
        Context context = loaderContext.context;
        this.userManager = context.getSystemService(UserManager.class);
        this.launcherApps = context.getSystemService(LauncherApps.class);
    }

    /**
     * Clears apps and index, then walks each launcher activity of every user profile. It skips
     * null entries, entries with no icon resource, hidden apps and disabled packages; disabled
     * packages are recorded in SetHolder.entries instead. Each remaining activity becomes a
     * SearchMatch.
     */
    public final void loadAllApps() {
        SearchResult contactHashes = this.appCache;
        ArrayList arrayList = contactHashes.apps;
        arrayList.clear();
        contactHashes.index.clear();
        long currentTimeMillis = System.currentTimeMillis();
        int i = 0;
        // Covers every profile of the user, and each activity is paired with its own profile's
        // handle in both the ActivityRef and the SearchMatch.
        for (UserHandle userHandle : this.userManager.getUserProfiles()) {
            long currentTimeMillis2 = System.currentTimeMillis();
            List<LauncherActivityInfo> activityList = this.launcherApps.getActivityList(null, userHandle);
            Logger.debug(TAG, "mLauncherApps.getActivityList:  User:[" + userHandle + "] cost: " + (System.currentTimeMillis() - currentTimeMillis2));
            Logger.debug(TAG, "\n --------------------------------------------------------");
            Logger.debug(TAG, "loadAllApps user:[" + userHandle + "] : all install app's count== " + activityList.size());
            for (LauncherActivityInfo launcherActivityInfo : activityList) {
                if (launcherActivityInfo != null) {
                    ApplicationInfo applicationInfo = launcherActivityInfo.getApplicationInfo();
                    // An icon value of 0 means the application declares no icon resource, so such
                    // entries are never listed.
                    if (applicationInfo.icon != 0) {
                        CharSequence charSequence = launcherActivityInfo.getLabel();
                        String str = applicationInfo.packageName;
                        String title = charSequence != null ? charSequence.toString() : "";
                        if (!HideAppsHelper.isAppHidden(this.loaderContext.context, str)) {
                            Context context = this.loaderContext.context;
                            // Installed packages whose enabled setting is DISABLED are remembered and skipped
                            boolean z = true;
                            // z stays true only when getPackageInfo returns non-null and the
                            // enabled setting is exactly DISABLED. Any exception, such as a
                            // package not being found, clears z, so the app is still listed.
                            try {
                                PackageManager packageManager = context.getPackageManager();
                                if (packageManager.getPackageInfo(str, PackageManager.GET_ACTIVITIES) == null || packageManager.getApplicationEnabledSetting(str) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                                    z = false;
                                }
                            } catch (Exception unused) {
                                z = false;
                            }
                            if (z) {
                                // This method only adds to the set and never clears it.
                                SetHolder.entries.add(str);
                            } else {
                                ActivityRef activityRef = new ActivityRef(launcherActivityInfo.getComponentName(), userHandle);
                                // Falls back to an empty string when the application has no
                                // description.
                                CharSequence loadDescription = applicationInfo.loadDescription(packageManager);
                                String description = loadDescription != null ? loadDescription.toString() : "";
                                Intent intent = new Intent("android.intent.action.MAIN");
                                intent.addCategory("android.intent.category.LAUNCHER");
                                intent.setPackage(str);
                                intent.setComponent(launcherActivityInfo.getComponentName());
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                intent.putExtra("profile", userHandle);
                                SearchMatch searchMatch = new SearchMatch(title, str, description, activityRef, userHandle);
                                ActivityRef activityRef2 = searchMatch.source;
                                // Entries with a null source, or whose component is in the hidden
                                // set, are not added, but they still count toward i below.
                                if (activityRef2 != null && !contactHashes.hidden.contains(activityRef2.componentName)) {
                                    // Only add the entry if no entry for the same activity is present yet
                                    ArrayList apps = contactHashes.apps;
                                    SearchMatch nativeAppInfo = null;
                                    // A linear scan per app makes the whole load quadratic; with
                                    // 200 matches it needs up to 0+1+…+199 = 19,900 equality
                                    // checks.
                                    if (apps != null && !apps.isEmpty()) {
                                        Iterator it = apps.iterator();
                                        while (true) {
                                            if (!it.hasNext()) {
                                                break;
                                            }
                                            SearchMatch nativeAppInfo2 = (SearchMatch) it.next();
                                            if (nativeAppInfo2 != null && nativeAppInfo2.source != null && activityRef2.equals(nativeAppInfo2.source)) {
                                                nativeAppInfo = nativeAppInfo2;
                                                break;
                                            }
                                        }
                                    }
                                    if (nativeAppInfo == null) {
                                        apps.add(searchMatch);
                                    }
                                }
                                // Counts every activity that passed the hidden and disabled
                                // checks, whether or not it was appended.
                                i++;
                            }
                        }
                    }
                }
            }
        }
        // Logs that count and the total elapsed wall time across all profiles.
        Logger.debug(TAG, MessageBuilders.p(i, "loadAllApps: count of all app will show== ", "\n, query all app time: ").append(System.currentTimeMillis() - currentTimeMillis).toString());
        Logger.debug(TAG, "--------------------------------------------------------\n");
    }

    /**
     * Reads the current user's pinned and dynamic shortcuts into the shortcut cache. A shortcut is
     * kept only if its id is non-empty, its package is not in LauncherPackages.protectedPackages
     * and appCache already holds its package.
     */
    public final void loadDeepShortcuts() {
        io.sentry.internal.debugmeta.c_2 verticalZeroPageItemCache = this.shortcutCache;
        ((ArrayList) verticalZeroPageItemCache.h).clear();
        Logger.debug(TAG, "loadDeepShortcuts:  start load");
        long currentTimeMillis = System.currentTimeMillis();
        LauncherApps launcherApps = this.launcherApps;
        // Shortcut queries through LauncherApps need shortcut host permission, so without it the
        // method returns before querying anything.
        if (launcherApps == null || !launcherApps.hasShortcutHostPermission()) {
            return;
        }
        UserHandle myUserHandle = android.os.Process.myUserHandle();
        List list = null;
        // Shortcuts can only be read while the user is unlocked; otherwise list stays null and
        // nothing is added or logged.
        if (this.userManager.isUserUnlocked(myUserHandle)) {
            Context context = this.loaderContext.context;
            MultiKindTask task = new MultiKindTask(context, 5);
            list = task.queryShortcuts();
        }
        if (list != null && !list.isEmpty()) {
            int i = 0;
            Iterator it = list.iterator();
            while (it.hasNext()) {
                ShortcutInfo shortcutInfo = (ShortcutInfo) it.next();
                if (shortcutInfo != null) {
                    CharSequence shortLabel = shortcutInfo.getShortLabel();
                    CharSequence longLabel = shortcutInfo.getLongLabel();
                    // Keys the shortcut by its package, the current user and its shortcut id.
                    AppSourceInfo appSourceInfo = new AppSourceInfo(shortcutInfo.getPackage(), android.os.Process.myUserHandle(), shortcutInfo.getId());
                    String packageName = appSourceInfo.componentName.getPackageName();
                    String key = shortcutInfo.getId();
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    } else if (LauncherPackages.protectedPackages.contains(packageName)) {
                        Log.i(TAG, "package: " + packageName + " in EXCLUDE LIST when load shortcut: " + key);
                    } else if (!this.appCache.hasPackage(packageName)) {
                        Log.i(TAG, "package: " + packageName + " not in EXCLUDE All Apps LIST ");
                    } else {
                        boolean dynamic = shortcutInfo.isDynamic();
                        int rank = shortcutInfo.getRank();
                        shortcutInfo.getLastChangedTimestamp();
                        // Null labels become empty strings; dynamic and rank are carried along
                        // with the labels, package and id.
                        verticalZeroPageItemCache.j(new GroupedSearchMatch(shortLabel != null ? shortLabel.toString() : "", longLabel != null ? longLabel.toString() : "", packageName, appSourceInfo, key, dynamic, rank));
                        i++;
                    }
                }
            }
            // Only logged when the query returned at least one shortcut.
            Logger.debug(TAG, MessageBuilders.p(i, "loadDeepShortcuts: load complete & shortcuts counts == ", " cost: ").append(System.currentTimeMillis() - currentTimeMillis).toString());
        }
    }

    /**
     * Synchronized on this object, like the flag check in run; the thrown exception is caught at
     * the end of run.
     */
    public final synchronized void checkCancelled() {
        if (this.cancelled) {
            throw new CancellationException("Loader stopped");
        }
    }

    @Override
    public final void run() {
        // The early return happens before Trace.beginSection, so no trace section is left open.
        synchronized (this) {
            if (this.cancelled) {
                return;
            }
        }
        // Closed at the end of run; because CancellationException is caught inside, a cancelled
        // load still reaches endSection.
        Trace.beginSection(TAG);
        try {
            RecallEngine cl = this.loaderContext.engine;
            cl.getClass();
            // try-with-resources closes the cache on every exit from this block, including
            // cancellation.
            try (CarouselItemCache carouselItemCache = new CarouselItemCache(cl, this)) {
                checkCancelled();
                ConcurrentHashMap concurrentHashMap = ServiceRegistry.services;
                // The tracker is looked up separately for each step, so timing is reported only if
                // it is registered at that moment.
                PerformanceTracker performanceTracker = (PerformanceTracker) concurrentHashMap.get(PerformanceTracker.class);
                if (performanceTracker != null) {
                    long currentTimeMillis = System.currentTimeMillis();
                    long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                    loadAllApps();
                    // Thread CPU time is measured alongside wall time, so the difference shows how
                    // long the load spent waiting rather than computing.
                    long currentThreadTimeMillis2 = SystemClock.currentThreadTimeMillis() - currentThreadTimeMillis;
                    long currentTimeMillis2 = System.currentTimeMillis() - currentTimeMillis;
                    int i = SearchStats.mode;
                    // Reports the apps step under the event name load_app.
                    performanceTracker.reportEvent(1 ^ 1, currentTimeMillis2, currentThreadTimeMillis2, "load_app", "search_b", "", "");
                } else {
                    loadAllApps();
                }
                checkCancelled();
                PerformanceTracker performanceTracker2 = (PerformanceTracker) concurrentHashMap.get(PerformanceTracker.class);
                if (performanceTracker2 != null) {
                    long currentTimeMillis3 = System.currentTimeMillis();
                    long currentThreadTimeMillis3 = SystemClock.currentThreadTimeMillis();
                    loadDeepShortcuts();
                    long currentThreadTimeMillis4 = SystemClock.currentThreadTimeMillis() - currentThreadTimeMillis3;
                    long currentTimeMillis4 = System.currentTimeMillis() - currentTimeMillis3;
                    int i2 = SearchStats.mode;
                    // Same report for the shortcut step, under load_shortcuts.
                    performanceTracker2.reportEvent(1 ^ 1, currentTimeMillis4, currentThreadTimeMillis4, "load_shortcuts", "search_b", "", "");
                } else {
                    loadDeepShortcuts();
                }
                checkCancelled();
                LoaderCallback[] loaderCallbacks = this.tasks;
                if (loaderCallbacks != null) {
                    // Each callback is posted as its own task; this worker thread does not wait
                    // for them to run.
                    for (final LoaderCallback loaderCallback : loaderCallbacks) {
                        if (loaderCallback == null) {
                            continue;
                        }

                        AppFinderExecutors.mainThreadExecutor.execute(new DispatchRunnable(loaderCallback, 13));
                    }
                }
                Runtime.getRuntime().gc();
                // Reached only when no checkpoint threw, so a cancelled run never sets loaded.
                synchronized (carouselItemCache.loader.lock) {
                    carouselItemCache.loader.loaded = true;
                }
            }
        } catch (CancellationException unused) {
        }
        Trace.endSection();
    }
}
