package app.search3;

import Fc.I_2;
import Fc.S_2;
import app.search5.RefreshLambda;
import app.search5.ZeroStateLoader;
import kotlin.Unit;
import app.search5.ContactActionsRepository;

/**
 * Left out of the build: the compiled (Continuation) form of SearchRequests' suspend requests,
 * moved whole from SearchRequests; its Kotlin callers use SsmlRequests.
 */
public abstract class SearchRequestsLib {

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
