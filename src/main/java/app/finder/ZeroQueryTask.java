/*
 * Builds the zero-query result from the loaded app matches and shortcut data, ordering both by the
 * caller's top-app package list when one is given. mode selects apps (1), shortcuts (2) or both
 * (3). Apps are capped at limit and shortcuts at four, with surplus entries kept as spares to fill
 * gaps. TopAppsConsumer and ResultCollector apply the top-app ordering using the maps built here.
 * The containers go to the ViewFader, or null when nothing was found.
 */
package app.finder;

import ads_mobile_sdk.MessageBuilders;

import android.text.TextUtils;
import android.util.ArrayMap;

import app.ai.NamedRunnable;
import logging.Logger;
import app.search6.ViewFader;

import com.mi.appfinder.common.bean.FinderContainer;
import com.mi.appfinder.common.bean.FinderEntity;
import com.mi.appfinder.common.bean.ShortcutEntity;

import io.sentry.internal.debugmeta.c_2;

import java.util.ArrayList;
import java.util.List;

import search.match.GroupedSearchMatch;
import search.match.SearchMatch;

public final class ZeroQueryTask implements NamedRunnable {
    public final List topApps;
    public final int limit;
    public final SearchResult appResults;
    public final NativeAppSearch searcher;
    public final c_2 shortcutData;
    public final int mode;
    public final ViewFader callback;

    public ZeroQueryTask(NativeAppSearch searcher, List topApps, SearchResult appResults, int limit, int mode, c_2 shortcutData, ViewFader callback) {
        this.searcher = searcher;
        this.topApps = topApps;
        this.appResults = appResults;
        this.limit = limit;
        this.mode = mode;
        this.shortcutData = shortcutData;
        this.callback = callback;
    }

    @Override
    public final String getName() {
        return "NativeTask-zeroQueryDataSolve";
    }

    @Override
    public final void run() {
        ArrayList<FinderContainer> finderContainers = new ArrayList();
        ArrayMap appMap = new ArrayMap();
        ArrayList<String> topAppList = new ArrayList(this.topApps);
        boolean topAppsEmpty = topAppList.isEmpty();
        ArrayList appMatches = new ArrayList(this.appResults.apps);
        ArrayList appEntities = new ArrayList();
        ArrayList shortcutEntities = new ArrayList();
        // Apps that did not fit in the first limit slots; limit is only the initial capacity.
        ArrayList spareApps = new ArrayList(this.limit);
        SearchMatch appResult;
        String packageName;
        if (this.mode == 1 || this.mode == 3) {
            for (int i = 0; i < appMatches.size(); i++) {
                appResult = (SearchMatch) appMatches.get(i);
                if (appResult != null) {
                    packageName = appResult.source.componentName.getPackageName();
                    // appMap is filled only when topApps is non-empty, so in that case the first
                    // match for a package wins and later ones are dropped.
                    if (appMap.containsKey(packageName)) {
                        MessageBuilders.logError("app filtered for existed: ", packageName, "AppFinder\uFF1ANativeAppSearchImp");
                    } else if (TextUtils.isEmpty(appResult.matchTitle)) {
                        MessageBuilders.logError("app filtered for title missed: ", packageName, "AppFinder\uFF1ANativeAppSearchImp");
                    } else if (topAppsEmpty) {
                        NativeAppSearch.addAppEntity(this.searcher, appResult, appEntities, packageName, this.limit, spareApps);
                    } else {
                        appMap.put(packageName, appResult);
                    }

                }
            }
            if (!topAppsEmpty) {
                int limit = this.limit;
                // TopAppsConsumer walks the top-app list in order, with the package map, the
                // output list, the limit and the spares.
                topAppList.forEach(new TopAppsConsumer(this, appMap, appEntities, limit, spareApps));
            } else {
                Logger.debug("AppFinder\uFF1ANativeAppSearchImp", "topApps is empty!!!");
            }
            // Backfills from spares; with limit 8, 5 apps and 5 spares, this adds the first 3
            // spares.
            if (appEntities.size() < this.limit) {
                int remaining = this.limit - appEntities.size();
                if (!spareApps.isEmpty() && spareApps.size() > remaining) {
                    appEntities.addAll(spareApps.subList(0, remaining));
                } else if (!spareApps.isEmpty() && spareApps.size() < remaining) {
                    appEntities.addAll(spareApps);
                }
            }
            // Covers the case the block above leaves: with limit 8, 5 apps and exactly 3 spares,
            // the first block adds nothing and this loop adds all 3.
            if (appEntities.size() < this.limit && spareApps.size() > 0) {
                int limit = this.limit - appEntities.size();
                if (limit > spareApps.size()) {
                    limit = spareApps.size();
                }
                for (int k = 0; k < limit; ++k) {
                    appEntities.add((FinderEntity) spareApps.get(k));
                }
            }
        }
        if (this.mode == 2 || this.mode == 3) {
            // Shortcuts beyond the first four; they are collected only when there is no top-app
            // list.
            ArrayList spareShortcuts = new ArrayList(4);
            if (this.shortcutData != null) {
                ArrayList list_v2 = (ArrayList) this.shortcutData.h;
                if (!list_v2.isEmpty()) {
                    ArrayMap concurrentMap_x = new ArrayMap();
                    String shortcutPackage;
                    for (int i = 0; i < list_v2.size(); i++) {
                        GroupedSearchMatch item = (GroupedSearchMatch) list_v2.get(i);
                        // A shortcut needs a title, an extraKey and a package name.
                        if (item != null && !TextUtils.isEmpty(item.matchTitle) && !TextUtils.isEmpty(item.extraKey)) {
                            shortcutPackage = item.uniqueString;
                            if (!TextUtils.isEmpty(shortcutPackage)) {
                                // With a top-app list, shortcuts are only grouped by package here
                                // and are ordered later by that list.
                                if (!topAppsEmpty) {
                                    List group;
                                    if (concurrentMap_x.containsKey(shortcutPackage) && concurrentMap_x.get(shortcutPackage) != null) {
                                        group = (List) concurrentMap_x.get(shortcutPackage);
                                    } else {
                                        group = new ArrayList();
                                    }
                                    group.add(item);
                                    concurrentMap_x.put(shortcutPackage, group);
                                } else {
                                    String title = this.searcher.getShortcutTitle(item);
                                    ShortcutEntity shortcutEntity = new ShortcutEntity(
                                            -1, item.uniqueString, title, item.subtitle, 2, 0, item.extraKey, item.pinned, item.priority, item.source.componentName);
                                    // The first four are kept and the rest become spares;
                                    // collection stops once a sixth spare has been added.
                                    if (shortcutEntities.size() < 4) {
                                        shortcutEntities.add(shortcutEntity);
                                    } else {
                                        spareShortcuts.add(shortcutEntity);
                                    }
                                    if (spareShortcuts.size() > 5) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    ArrayList matchedShortcuts = new ArrayList();
                    if (!concurrentMap_x.isEmpty()) {
                        // ResultCollector runs over the top-app list with the grouped map and
                        // matchedShortcuts, then over matchedShortcuts with this task and
                        // shortcutEntities.
                        topAppList.forEach(new ResultCollector(concurrentMap_x, matchedShortcuts, 0));
                    }
                    if (!matchedShortcuts.isEmpty()) {
                        matchedShortcuts.forEach(new ResultCollector(this, shortcutEntities, 1));
                    }

                    // Tops shortcuts up to four from the spares; with 2 shortcuts and 3 spares,
                    // the first 2 spares are added.
                    int missing = 4 - shortcutEntities.size();
                    if (missing > 0 && !spareShortcuts.isEmpty()) {
                        if (spareShortcuts.size() >= missing) {
                            shortcutEntities.addAll(spareShortcuts.subList(0, missing));
                        } else {
                            shortcutEntities.addAll(spareShortcuts);
                        }
                        Logger.i("AppFinder\uFF1ANativeAppSearchImp", "shortcutsEntities wrap size: " + shortcutEntities.size());
                    }
                }
            }
        }
        // Apps and shortcuts are tagged 11 and 12, and empty containers are left out; unlike the
        // package-manager fallback, an empty result is still reported, as null.
        if (appEntities.size() > 0) {
            FinderContainer container = new FinderContainer(null, 11, appEntities);
            finderContainers.add(container);
        }
        if (shortcutEntities.size() > 0) {
            FinderContainer container = new FinderContainer(null, 12, shortcutEntities);
            finderContainers.add(container);
        }
        if (finderContainers.isEmpty()) {
            this.callback.reportResult((ArrayList) null);
        } else {
            this.callback.reportResult(finderContainers);
        }

    }
}
