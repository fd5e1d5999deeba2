/*
 * Applies one package change to the search index, choosing the work by the action code given at
 * construction. run adds, refreshes or removes the package in searchResult and passes the same
 * package to pccRequestParams, so the two are updated together. For enable-state changes it asks
 * PackageManager and records disabled packages in SetHolder.entries, the set RecentUsageUtil
 * checks to leave disabled apps out of recent lists.
 */
package app.finder;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import app.task.SetHolder;
import app.tracking.ActionConsumer;
import io.sentry.internal.debugmeta.c_2;

public final class PackageUpdatedTask extends NativeSearchBase {

    public final int action;
    public final String packageName;

    public PackageUpdatedTask(int action, String packageName) {
        this.action = action;
        this.packageName = packageName;
    }

    @Override
    public final void run(SearchEngine searchEngine, SearchResult searchResult, c_2 pccRequestParams) {
        String str = this.packageName;
        // Codes 1 to 4 are handled; any other action falls out of the switch and does nothing.
        switch (this.action) {
            case 1:
                searchResult.addPackage(searchEngine.context, str);
                pccRequestParams.l(searchEngine.context, str);
                break;
            case 2:
                Context context = searchEngine.context;
                // Every entry in searchResult.apps is handed to an ActionConsumer built with this
                // package name and mode 1.
                searchResult.apps.forEach(new ActionConsumer(str, 1));
                break;
            case 3:
                Log.d("AppFinder:PackageUpdatedTask", "Removing app icon" + str);
                searchResult.removePackage(str);
                pccRequestParams.F(str);
                break;
            case 4:
                Log.d("AppFinder:PackageUpdatedTask", "app enable status changed: " + str);
                Context context2 = searchEngine.context;
                // Starts false, so any PackageManager failure, such as a package that is no longer
                // installed, is handled like an enabled app.
                boolean disabled = false;
                try {
                    PackageManager pm = context2.getPackageManager();
                    PackageInfo info = pm.getPackageInfo(str, PackageManager.GET_ACTIVITIES);
                    int state = pm.getApplicationEnabledSetting(str);
                    disabled = info != null && (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                            || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER);
                } catch (Exception e) {
                    // Ignore exceptions
                }
                // A disabled app is dropped from both indexes and remembered in SetHolder.entries;
                // the early return skips the re-add below.
                if (disabled) {
                    searchResult.removePackage(str);
                    pccRequestParams.F(str);
                    SetHolder.entries.add(str);
                    return;
                }

                // If we reached here, app is enabled or not available
                if (!searchResult.hasPackage(str)) {
                    // Reached only when hasPackage is false, so a repeated enable event leaves an
                    // already indexed package alone; removing it from SetHolder.entries lets
                    // recent-usage queries list it again.
                    SetHolder.entries.remove(str);
                    Context context3 = searchEngine.context;
                    searchResult.addPackage(context3, str);
                    pccRequestParams.l(context3, str);
                }
                break;
        }
    }
}
