/*
 * Serves as a forEach action over the top apps' package names, so entities are added in that
 * list's order. Each name is looked up in appMap, and a hit goes to NativeAppSearch.addAppEntity
 * with the limit and the spare list.
 */
package app.finder;

import java.util.ArrayList;
import java.util.Map;
import java.util.function.Consumer;

import search.match.SearchMatch;

/**
 * Adds, for each top app's package in turn, the app match kept for that package.
 */
public final class TopAppsConsumer implements Consumer<String> {
    public final ZeroQueryTask task;
    public final Map appMap;
    public final ArrayList appEntities;
    public final int limit;
    public final ArrayList spareApps;

    public TopAppsConsumer(ZeroQueryTask task, Map appMap, ArrayList appEntities, int limit, ArrayList spareApps) {
        this.task = task;
        this.appMap = appMap;
        this.appEntities = appEntities;
        this.limit = limit;
        this.spareApps = spareApps;
    }

    @Override
    public void accept(String packageName) {
        SearchMatch match = (SearchMatch) appMap.get(packageName);
        // A package with no kept match adds nothing.
        if (match != null) {
            NativeAppSearch.addAppEntity(task.searcher, match, appEntities, packageName, limit, spareApps);
        }
    }
}
