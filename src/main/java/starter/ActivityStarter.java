package starter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Starts activities for the app's click handlers, and builds the small lists its callers hand on.
 */
public class ActivityStarter {

    private static final String TAG = "ActivityStarter";

    /** Starts the intent; a missing activity or a refused start gives false instead of throwing. */
    public static boolean start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "start activity failed: " + intent, e);
            return false;
        }
    }

    /** Whether reporting is restricted here; the same check as AppReportHelper's. */
    public static boolean isRestricted() {
        return report.AppReportHelper.isRestricted();
    }

    public static boolean startActivity(Context context, Intent intent) {
        return start(context, intent);
    }

    public static boolean startIfPossible(Context context, Intent intent) {
        return start(context, intent);
    }

    @SafeVarargs
    public static <T> List<T> listOf(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    public static <T> List<T> singletonList(T item) {
        return Collections.singletonList(item);
    }

    public static <T> List<T> wrapInList(T item) {
        return Collections.singletonList(item);
    }

    public static <T> List<T> listOfSingle(T item) {
        return Collections.singletonList(item);
    }

    public static <T> List<T> toTrackList(T item) {
        return Collections.singletonList(item);
    }

    /** The one-argument list a script function is called with. */
    public static <T> List<T> argumentsOf(T item) {
        return Collections.singletonList(item);
    }

    public static <T> List<T> argsOf(T item) {
        return Collections.singletonList(item);
    }
}
