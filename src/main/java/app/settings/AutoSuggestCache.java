package app.settings;

import java.util.List;

import app.drasatia.DrasatiaSession;
import app.drasatia.SessionCallback;
import app.drasatia.SessionManager;
import com.mi.appfinder.common.bean.FinderContainer;
import io.sentry.MixedUiHelper;
import results.CompletableResult;
import stats.SearchStats;

/**
 * One finder search request: its query's statistics and the results of its main (1), insert (2)
 * and extra (3) searches as they come back. A suggestion source that must connect first packs
 * its query into one too: the source (owner), the query, and the timed future (callback) and
 * future its answer completes. A Drasatia session's attestation request is one as well (owner: the
 * session, query: the server url, callback: the result, future: the signed request).
 */
public class AutoSuggestCache implements SessionCallback {
    /** The first extra result container of the last search, shown above the list. */
    public static FinderContainer firstExtra;

    public final SearchStats stats;
    public List mainResults;
    public List insertResults;
    public List extraResults;
    public Object owner;
    public String query;
    public Object callback;
    public Object future;
    /** The pager that shows the suggestion pages. */
    public Object viewPager;
    /** Set for the thread that runs this request's task (DispatchTask kind 26). */
    public final ThreadLocal<Boolean> inProgress = new ThreadLocal<>();

    public AutoSuggestCache() {
        this(null);
    }

    public AutoSuggestCache(String query) {
        this.query = query;
        this.stats = new SearchStats(query);
    }

    public AutoSuggestCache(DrasatiaSession session, String serverUrl, CompletableResult result, MixedUiHelper request) {
        this(serverUrl);
        this.owner = session;
        this.callback = result;
        this.future = request;
    }

    /** The attestation answer: the session starts on it; a failure fails the session's future. */
    @Override
    public void onSuccess2(String response) {
        DrasatiaSession session = (DrasatiaSession) owner;
        try {
            SessionManager.startSession(session, query, (CompletableResult) callback, (MixedUiHelper) future, response);
        } catch (Exception e) {
            session.completion.completeExceptionally(e);
        }
    }

    @Override
    public void onFailure2(String message) {
        ((DrasatiaSession) owner).completion.completeExceptionally(new IllegalStateException(message));
    }

    /** The search result task's names for the main, insert and extra results. */
    public List<FinderContainer> getResults() {
        return mainResults;
    }

    public void setResults(List<FinderContainer> results) {
        mainResults = results;
    }

    public List<FinderContainer> getInserts() {
        return insertResults;
    }

    public List<FinderContainer> getTail() {
        return extraResults;
    }

    /** Once the search's statistics were reported, its data was loaded already. */
    public boolean isCommonDataLoaded() {
        return stats.isDone();
    }

    /** Nothing is merged until the main search has come back. */
    public boolean shouldSkip() {
        return mainResults == null;
    }
}
