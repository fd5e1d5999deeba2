/*
 * Holds a fixed list of protected package names, a shared list of pending packages, and a check of
 * which given packages have a launcher entry.
 */
package app.task;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.ArraySet;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class LauncherPackages {

    public static final ArrayList protectedPackages;
    static {
        ArrayList arrayList = new ArrayList();
        protectedPackages = arrayList;
        arrayList.add("com.android.systemui");
        protectedPackages.add("com.android.settings:remote");
        protectedPackages.add("com.mi.android.globalminusscreen");
        protectedPackages.add("com.microsoft.appmanager");
        protectedPackages.add("com.google.android.gms");
    }
    public static CopyOnWriteArrayList pendingPackages = new CopyOnWriteArrayList();


    /**
     * Maps each given package to true when some launcher activity of that package has an app icon;
     * empty or null names map to false, duplicates collapse to one key, and a null context or
     * empty list gives an empty map.
     */
    public static ArrayMap mapLaunchableApps(final Context context, final List<String> pkgs) {
        ArrayMap map = new ArrayMap();
        if (context == null) {
            return map;
        }
        if (pkgs == null || pkgs.isEmpty()) {
            return map;
        }
        PackageManager packageManager = context.getPackageManager();

        // One query of all MAIN/LAUNCHER activities serves every package, so the cost does not
        // grow with the number of packages asked about.
        List<ResolveInfo> launchList = packageManager.queryIntentActivities(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER), 0);

        ArraySet launchablePkgs = new ArraySet<>(launchList.size());
        for (final ResolveInfo ri : launchList) {
            final ActivityInfo activityInfo = ri.activityInfo;
            if (activityInfo != null) {
                final ApplicationInfo applicationInfo = activityInfo.applicationInfo;
                // Activities whose application has icon 0, meaning no icon resource, are not
                // counted as launchable.
                if (applicationInfo != null && applicationInfo.icon != 0) {
                    launchablePkgs.add(activityInfo.packageName);
                }
            }
        }
        for (String pkg : pkgs) {
            if (TextUtils.isEmpty(pkg)) {
                map.put(pkg, false);
            } else {
                map.put(pkg, launchablePkgs.contains(pkg));
            }
        }
        return map;
    }

}
