package com.bumptech.glide;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Process;

import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

/**
 * The app's own small helpers that its callers name under this package: permission and package
 * lookups, resource URIs, SQL execution and message formatting.
 */
public final class c_2 {
    /** How long a loaded app icon may be served from the icon cache: one day, in milliseconds. */
    public static final long ICON_CACHE_MILLIS = 24L * 60 * 60 * 1000;

    private c_2() {
    }

    /**
     * The active network's type name (WIFI, MOBILE...), or NONE with no network.
     */
    public static String networkTypeName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null ? "NONE" : info.getTypeName();
    }

    /**
     * The active network's subtype name (LTE, NR...; empty on Wi-Fi), or NONE with no network.
     */
    public static String networkSubtypeName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null ? "NONE" : info.getSubtypeName();
    }

    /**
     * The network operator's (carrier's) name, empty when there is none.
     */
    public static String networkOperatorName(Context context) {
        android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    /**
     * Whether the active network reaches the internet.
     */
    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /**
     * Whether the app may read usage statistics.
     */
    public static boolean hasUsageStatsPermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * The component of the default home screen, or null when none is set.
     */
    public static ComponentName defaultHomeComponent(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || info.activityInfo == null || "android".equals(info.activityInfo.packageName)) {
            return null;
        }
        return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /**
     * The activity that handles the intent, limited to the package when one is given; null when
     * none does.
     */
    public static ResolveInfo resolveActivity(Context context, String packageName, Intent intent) {
        Intent probe = new Intent(intent);
        if (packageName != null) {
            probe.setPackage(packageName);
        }
        return context.getPackageManager().resolveActivity(probe, 0);
    }

    /**
     * The android.resource URI of a resource of the given package.
     */
    public static Uri resourceUri(String packageName, int resId) {
        return new Uri.Builder().scheme("android.resource").authority(packageName).appendPath(String.valueOf(resId)).build();
    }

    public static void execSQL(String sql, SQLiteConnection connection) {
        SQLite.execSQL(connection, sql);
    }

    /**
     * The label of an installed package; "" when the package is not installed (the shortcut
     * titles then show the shortcut's own label).
     */
    public static String appLabel(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return pm.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Reports a click on a preloaded ad, with where it shows ("native" on the zero page); the
     * click counterpart of d_2.reportPreloadAdShow's preload_ad_show.
     */
    public static void reportPreloadAdClick(String type) {
        app.cache.base.PreloadAdClickEvent event = new app.cache.base.PreloadAdClickEvent("preload_ad_click");
        event.putParam("type", type);
        app.tracking.SuggestionLoader.updateOnMainThread(event, false, false, 3);
    }

    /** Records a searched query in the search history (QueryRecorder). */
    public static void recordQuery(String query) {
        QueryRecorder.record(query);
    }

    /**
     * Fills each %s of the template with the next argument; arguments left over are appended in
     * square brackets.
     */
    public static String lenientFormat(String template, Object... args) {
        StringBuilder sb = new StringBuilder(template.length() + 16 * args.length);
        int start = 0;
        int i = 0;
        while (i < args.length) {
            int at = template.indexOf("%s", start);
            if (at == -1) {
                break;
            }
            sb.append(template, start, at).append(args[i++]);
            start = at + 2;
        }
        sb.append(template, start, template.length());
        if (i < args.length) {
            sb.append(" [").append(args[i++]);
            while (i < args.length) {
                sb.append(", ").append(args[i++]);
            }
            sb.append(']');
        }
        return sb.toString();
    }

    /**
     * Checks that offset and count lie within an array of the given size.
     */
    public static void checkOffsetAndCount(long size, long offset, long count) {
        if ((offset | count) < 0 || offset > size || size - offset < count) {
            throw new ArrayIndexOutOfBoundsException("size=" + size + " offset=" + offset + " byteCount=" + count);
        }
    }
}
