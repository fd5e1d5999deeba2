package report;

import android.content.Context;
import android.content.pm.PackageManager;

import com.xiaomi.miglobaladsdk.internal.process.ProcessUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import matching.MatchItem;
import matching.MatchType;

/**
 * Process, package and device facts that the reporting and settings code asks for. region caches
 * the ro.miui.build.region property once a caller has read it.
 */
public abstract class AppReportHelper {
    public static String region;
    public static String processName;
    public static String applicationName;
    /**
     * True on devices whose launcher has its own app recommendations.
     */
    public static boolean isSupportedDevice = false;

    public static String getProcessName() {
        if (processName == null) {
            processName = ProcessUtil.getProcessName();
        }
        return processName;
    }

    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(getProcessName());
    }

    public static boolean isAppFinderProcess(Context context) {
        return isMainProcess(context);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isPackageAvailable(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isRecommendDefault() {
        return isSupportedDevice;
    }

    public static boolean isPepDefault() {
        return false;
    }

    public static boolean isHighEndPhone() {
        return Runtime.getRuntime().availableProcessors() >= 8;
    }

    public static boolean isDisabled() {
        return false;
    }

    public static boolean isReportDisabled() {
        return false;
    }

    public static boolean isRestricted() {
        return false;
    }

    public static boolean isOnlineAppsBlocked() {
        return false;
    }

    public static boolean shouldDisableSwitch() {
        return false;
    }

    /**
     * The items whose title starts with the query or has a word that does, ignoring case, in list
     * order; each found item is marked as an algorithm match.
     */
    public static List<MatchItem> findMatches(String query, List<? extends MatchItem> items) {
        String q = query.trim().toLowerCase(Locale.ROOT);
        List<MatchItem> found = new ArrayList<>();
        if (q.isEmpty()) {
            return found;
        }
        for (MatchItem item : items) {
            String title = item.getMatchTitle().toLowerCase(Locale.ROOT);
            if (title.startsWith(q) || title.contains(" " + q)) {
                item.setMatchType(MatchType.Algorithm);
                found.add(item);
            }
        }
        return found;
    }
}
