// Stand-in for the mediation ad SDK's device helpers (not served by any registry): SDK level,
// main-thread check, screen height, the launcher activity of a package and the debug-build flag.
package util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Looper;

import java.util.List;

public final class AppConfig {
    public static final int sdkInt = Build.VERSION.SDK_INT;
    /** Read by the SDK before it stores its context; the SDK level. */
    public static final int appConfigValue = sdkInt;
    /** The SDK's debug-build switch; off. */
    public static boolean debugEnabled;

    private AppConfig() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getLaunchActivityName(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        return list == null || list.isEmpty() ? null : list.get(0).activityInfo.name;
    }

    public static boolean isDebugBuild() {
        Context context = app.finder.startup.AppContext.getContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
