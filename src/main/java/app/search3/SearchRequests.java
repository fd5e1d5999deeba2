/*
 * Collects search helpers: two hash helpers over HashCombiner, the list of search-more app
 * entries, the link types and a one-call entry point that runs a SearchShortcutsTask.
 */
package app.search3;


import a0.HashCombiner;

import app.search5.ContactActionsRepository;
import app.search5.SearchShortcutsTask;


public abstract class SearchRequests {

    /**
     * Takes the value first and the seed second, unlike hashLong; both pass 31 and the seed
     * through to HashCombiner.
     */
    public static int hashString(String value, int seed) {
        return HashCombiner.combineString(seed, 31, value);
    }

    /**
     * Here the seed comes first, and HashCombiner receives value, seed, 31 in that order.
     */
    public static int hashLong(int seed, long value) {
        return HashCombiner.combineLong(value, seed, 31);
    }

    /**
     * Nine entries, each shaped "search_more-<package>-app".
     */
    public static final String[] searchMoreApps = {
            "search_more-com.google.android.googlequicksearchbox-app",
            "search_more-com.google.android.apps.maps-app",
            "search_more-com.android.vending-app",
            "search_more-com.google.android.apps.translate-app",
            "search_more-com.netflix.mediaclient-app",
            "search_more-com.spotify.music-app",
            "search_more-org.wikipedia-app",
            "search_more-com.google.android.youtube-app",
            "search_more-com.google.android.apps.youtube.music-app"
    };

    /**
     * Both aliases point at the same array object, so a write through any of the three names is
     * seen through all of them.
     */
    public static final String[] searchMoreAppList = searchMoreApps;

    /**
     * The names the branch library's callers use: every search-more entry is an app entry, and
     * the link types are ShortcutTypes'.
     */
    public static final String[] searchMoreAllAppList = searchMoreApps;
    /**
     * Read once when the class initializes; later changes in ShortcutTypes are not reflected here.
     */
    public static final String[] linkTypes = ShortcutTypes.INSTANCE.getLinkTypes();

    public abstract String getTag();

    /**
     * Runs a shortcut search over the session's index; the arguments are SearchShortcutsTask's.
     */
    public static Shortcut[] shortcuts(String query, int maxResultCount, String[] actionTypes, int resultLimit,
                                       ContactActionsRepository db, String pkgName, long[] userSerials,
                                       long searchTime, boolean includeAll) {
        // A fresh task is built on every call and its run result returned directly, so nothing is
        // kept between calls.
        return new SearchShortcutsTask(query, maxResultCount, actionTypes, resultLimit, db, pkgName, userSerials,
                searchTime, includeAll).run();
    }

}
