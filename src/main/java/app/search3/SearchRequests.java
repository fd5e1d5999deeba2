package app.search3;

import Fc.I_2;
import Fc.S_2;

import a0.p_2;

import app.search5.ContactActionsRepository;
import app.search5.RefreshLambda;
import app.search5.SearchShortcutsTask;
import app.search5.ZeroStateLoader;

import kotlin.Unit;

public abstract class SearchRequests {

    public static int hashString(String value, int seed) {
        return p_2.d(seed, 31, value);
    }

    public static int hashLong(int seed, long value) {
        return p_2.f(value, seed, 31);
    }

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
     * Alias of searchMoreApps, so both names share one array and a write through either shows in
     * both.
     */
    public static final String[] searchMoreAppList = searchMoreApps;

    /**
     * The names the branch library's callers use: every search-more entry is an app entry, and
     * the link types are ShortcutTypes'.
     */
    public static final String[] searchMoreAllAppList = searchMoreApps;
    public static final String[] linkTypes = ShortcutTypes.INSTANCE.getLinkTypes();

    public abstract String getTag();

    /**
     * Runs a shortcut search over the session's index; the arguments are SearchShortcutsTask's.
     */
    public static Shortcut[] shortcuts(String query, int maxResultCount, String[] actionTypes, int resultLimit,
                                       ContactActionsRepository db, String pkgName, long[] userSerials,
                                       long searchTime, boolean includeAll) {
        return new SearchShortcutsTask(query, maxResultCount, actionTypes, resultLimit, db, pkgName, userSerials,
                searchTime, includeAll).run();
    }

    /**
     * session must be a ContactActionsRepository or the cast throws ClassCastException; a null
     * session is passed through to ZeroStateLoader.
     */
    public static Object queryStored(SearchSession session, String[] queries, int resultCount, String[] packageNames, lc.h_2 continuation) {
        return I_2.I(S_2.b, new ZeroStateLoader(resultCount, queries, -1, -1, -1, packageNames, (ContactActionsRepository) session, null, null, null), continuation);
    }

    /**
     * The refresh uses the time read before any work is scheduled. The result is
     * COROUTINE_SUSPENDED while suspended, otherwise Unit.INSTANCE.
     */
    public static Object recordUsage(SearchSession session, lc.c_2 continuation) {
        long currentTimeMillis = System.currentTimeMillis();
        ContactActionsRepository repository = (ContactActionsRepository) session;
        // A null session fails with NullPointerException before anything is scheduled.
        if (repository == null) {
            throw null;
        }
        Object result = I_2.I(S_2.b, new RefreshLambda(repository, currentTimeMillis, null, 0), continuation);
        return result == kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }

    public static Object fetchApps(SearchSession session, String[] types, lc.h_2 continuation, int flags) {
        // Bit 2 of the mask means the type list was left out by the caller.
        if ((flags & 2) != 0) {
            types = null;
        }
        ContactActionsRepository repository = (ContactActionsRepository) session;
        // A null or masked-out type list falls back to ShortcutTypes.allTypes. Only on that path
        // is a null session rejected here.
        if (types == null) {
            if (repository == null) {
                throw null;
            }
            types = ShortcutTypes.allTypes;
        }
        Object result = repository.databaseHolder.l(types, continuation);
        return result == kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }
}
