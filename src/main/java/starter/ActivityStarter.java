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

    /** Hands an error that has no subscriber to take it to RxJava's global error handler. */
    public static void reportError(Throwable error) {
        io.reactivex.plugins.RxJavaPlugins.onError(error);
    }

    /** Whether reporting is restricted here; the same check as AppReportHelper's. */
    public static boolean isRestricted() {
        return report.AppReportHelper.isRestricted();
    }

    /** Whether the consent (CMP) form still has to be set up: no consent has been gathered yet. */
    public static boolean isCmpRequired() {
        return !com.zeus.gmc.sdk.mobileads.columbus.cmpLib.CMPLib.gatheringComplete;
    }

    /** Whether the search may load its zero state: only once the privacy agreement is accepted. */
    public static boolean isPanelEnabled() {
        return app.search.config2.SearchPrefs.isAgreementAccepted();
    }

    /** Deferred startup work (the advertising id fetch among it) waits for the privacy agreement. */
    public static boolean isReady() {
        return app.search.config2.SearchPrefs.isAgreementAccepted();
    }

    /** The overlay starts DelegateActivity only while the consent (CMP) form still has to be set up. */
    public static boolean shouldStartDelegate() {
        return isCmpRequired();
    }

    /** The news channel now shown, which the news lists and banners report against. */
    public static void setCurrentChannel(String channel) {
        app.cache.base.BannerEvent.lastValue = channel;
    }

    /**
     * The launch source that the zero state resets to "". It is not the launcher's "from"
     * (SearchLaunchHandler.launchSource), which only an intent changes.
     */
    public static String launchSource = "";

    public static void setLaunchSource(String source) {
        launchSource = source;
    }

    /** The keyboard stays down while the privacy guide page still has to be shown. */
    public static boolean isImeSuppressed() {
        return app.search.config2.SearchPrefs.isNeedShowGuidePage();
    }

    /** The comma-separated pieces of a news tracking payload, in order. */
    public static List<String> splitData(String data) {
        return new ArrayList<>(Arrays.asList(data.split(",")));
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
