/*
 * Builds the ordered list of recently used app packages. queryRecentPackages reads the last seven
 * days of usage stats and keeps one entry per package after dropping protected, non-launchable,
 * hidden, disabled and this app's own packages. It then sorts the survivors with CardSorter and
 * caches their names in LauncherPackages.pendingPackages. When stats are unavailable the cached
 * list is used instead, and the result is cut to recentMaxSize or padded toward it from
 * DEFAULT_PACKAGES.
 */
package app.finder;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import app.finder.search.CardSorter;
import app.overlay.SearchUtils;
import report.AppReportHelper;
import app.task.HideAppsHelper;
import app.task.LauncherPackages;
import app.task.SetHolder;
import app.task.ValueMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import logging.Logger;

public abstract class RecentUsageUtil {
    /**
     * Fallback packages in priority order; each is added only if it is not already in the list and
     * AppReportHelper reports it available.
     */
    public static final ArrayList DEFAULT_PACKAGES = new ArrayList();
    /**
     * Filled in the static block from the same local variable as DEFAULT_PACKAGES.
     */
    public static final ArrayList EXCLUDED_PACKAGES;

    /**
     * With recentMaxSize 0 the result is empty.
     */
    public static List queryRecentPackages(int recentMaxSize, Context context) {
        CopyOnWriteArrayList pendingPackages = LauncherPackages.pendingPackages;
        Logger.i("RecentUsagePackageUtil", "query recent usage apps");
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long currentTimeMillis = System.currentTimeMillis();
        List arrayList = null;
        if (usageStatsManager != null) {
            long queryEndTime = System.currentTimeMillis();
            // Interval type 4 is UsageStatsManager.INTERVAL_BEST, and 604800000 ms is seven days,
            // so the window is the week ending now.
            List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(4, queryEndTime - 604800000, queryEndTime);
            if (queryUsageStats == null || queryUsageStats.isEmpty()) {
                // No usage data: fall back to the cached list without logging the elapsed time
                arrayList = new ArrayList(LauncherPackages.pendingPackages);
            } else {
                Logger.i("RecentUsagePackageUtil",
                        "usageStats cost time: " + (System.currentTimeMillis() - currentTimeMillis));
                // Keyed by package name; a later stats entry replaces the accepted one only if its
                // lastTimeUsed is not older.
                HashMap arrayMap = new HashMap();
                long filterTime = System.currentTimeMillis();
                Log.i("RecentUsagePackageUtil",
                        "|------------------------------------------------------\n|--------------before sort--------------------------------------------");
                // Maps each package in the stats to whether it is launchable; only Boolean.TRUE
                // passes the icon check below, so a missing key counts as having no icon.
                ArrayMap inputApps = LauncherPackages.mapLaunchableApps(context,
                        (List) queryUsageStats.stream().map(new ValueMapper(1)).collect(Collectors.toList()));

                for (UsageStats next : queryUsageStats) {
                    if (next == null) {
                        Log.i("RecentUsagePackageUtil", "useless UsageStats");
                    } else {
                        String packageName = next.getPackageName();
                        if (TextUtils.isEmpty(packageName)) {
                            Log.i("RecentUsagePackageUtil", "useless UsageStats, package: " + packageName);
                        } else if (LauncherPackages.protectedPackages.contains(packageName)) {
                            Log.i("RecentUsagePackageUtil", "package: " + packageName + " in EXCLUDE LIST");
                        } else {
                            UsageStats usageStats = (UsageStats) arrayMap.get(packageName);
                            // Example: with a stored lastTimeUsed of 5000, a next entry at 7000
                            // goes on to the filters, while one at 3000 is logged as repeated.
                            if (usageStats == null || usageStats.getLastTimeUsed() <= next.getLastTimeUsed()) {
                                // Age is measured from getLastTimeStamp, the end of the stats
                                // bucket, not from lastTimeUsed; seven days or older is skipped.
                                if (filterTime - next.getLastTimeStamp() >= 604800000) {
                                    Log.i("RecentUsagePackageUtil", "last use time >= 604800s, package: " + packageName);
                                } else {
                                    if (!Boolean.TRUE.equals(inputApps.get(packageName))) {
                                        Log.i("RecentUsagePackageUtil", "no icon app, package: " + packageName);
                                    } else if (HideAppsHelper.hiddenPackages.contains(packageName)) {
                                        Log.d("RecentUsagePackageUtil", "hide app, package: " + packageName);
                                    } else if (SetHolder.entries.contains(packageName)) {
                                        Log.d("RecentUsagePackageUtil", "disable app, package: " + packageName);
                                    } else {
                                        if (!context.getPackageName().equals(next.getPackageName())) {
                                            arrayMap.put(packageName, next);
                                            if (SearchUtils.isLogcatEnabled()) {
                                                Log.i("RecentUsagePackageUtil", "[Useful] packageName: " + packageName);
                                            }
                                        } else {
                                            Log.i("RecentUsagePackageUtil", "current app, package");
                                        }
                                    }
                                }
                            } else {
                                Log.i("RecentUsagePackageUtil", "repeated UsageStats, package: " + packageName);
                            }
                        }
                    }
                }

                ArrayList arrayList2 = new ArrayList(arrayMap.values());
                ArrayList arrayList3 = new ArrayList();
                // CardSorter mode 2 sets the final order of the names.
                arrayList2.sort(new CardSorter(2));

                Log.i("RecentUsagePackageUtil",
                        "|-----------------------after sort --------------------------------------------");
                for (UsageStats stats : (ArrayList<UsageStats>) arrayList2) {
                    String packageName = stats.getPackageName();
                    if (arrayList3.contains(packageName)) {
                        Logger.print("RecentUsagePackageUtil", "repeated package: " + packageName);
                    } else {
                        arrayList3.add(packageName);
                        if (SearchUtils.isLogcatEnabled()) {
                            Log.i("RecentUsagePackageUtil", "packageName: " + packageName + ", lastTimeUsed: " + stats.getLastTimeUsed() + " getLastTimeStamp: " + stats.getLastTimeStamp());
                        }
                    }
                }

                Log.i("RecentUsagePackageUtil",
                        "|------------------------------------------------------------------------------");
                // An empty result keeps the previous cache, so a week with nothing usable falls
                // back to the last known list instead of clearing it.
                if (!arrayList3.isEmpty()) {
                    LauncherPackages.pendingPackages = new CopyOnWriteArrayList(arrayList3);
                }
            }
        }
        // Null here both when the stats service is missing and when stats were found; in the
        // second case pendingPackages was just refreshed, unless the filtered list came out empty.
        if (arrayList == null) {
            Logger.i("RecentUsagePackageUtil",
                    "recent usage time: " + (System.currentTimeMillis() - currentTimeMillis));
            arrayList = new ArrayList(LauncherPackages.pendingPackages);
        }

        int recentSize = arrayList.size();
        int index = 0;
        // Example: recentMaxSize 8 with 10 names keeps the first 8; with 5 names the loop below
        // tries defaults in order until 8 are held or the defaults run out.
        if (recentSize > recentMaxSize) {
            arrayList = arrayList.subList(0, recentMaxSize);
        } else {
            Logger.i("RecentUsagePackageUtil", "recent usage size: " + arrayList.size());
        }

        while (arrayList.size() < recentMaxSize && index < DEFAULT_PACKAGES.size()) {
            String defaultPkg = (String) DEFAULT_PACKAGES.get(index);
            // Availability is checked for each candidate, so an uninstalled default is skipped and
            // the next one is tried.
            if (!arrayList.contains(defaultPkg) && AppReportHelper.isPackageAvailable(context, defaultPkg)) {
                arrayList.add(defaultPkg);
                Logger.print("NativeDataSorter", "add substitute apk: " + defaultPkg);
            }
            index++;
        }
        return arrayList;
    }

    static {
        ArrayList arrayList = DEFAULT_PACKAGES;
        arrayList.add("com.android.thememanager");
        arrayList.add("com.miui.player");
        arrayList.add("com.miui.securitycenter");
        arrayList.add("com.android.settings");
        arrayList.add("com.miui.calculator");
        arrayList.add("com.android.camera");
        arrayList.add("com.miui.gallery");
        arrayList.add("com.android.deskclock");
        arrayList.add("com.xiaomi.glgm");
        arrayList.add("com.xiaomi.calendar");
        arrayList.add("com.miui.notes");
        arrayList.add("com.xiaomi.midrop");
        // The same local now points at a new list, so the twelve adds above go to DEFAULT_PACKAGES
        // and the two below go to EXCLUDED_PACKAGES.
        arrayList = new ArrayList();
        EXCLUDED_PACKAGES = arrayList;
        arrayList.add("com.android.settings");
        arrayList.add("com.miui.securitycenter");
    }

}
