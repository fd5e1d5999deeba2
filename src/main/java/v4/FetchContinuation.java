package v4;

import com.mi.appfinder.ui.config.remote.FetchCallback;

/**
 * The next step of a config fetch: fetches with the given callback and returns its task.
 */
public interface FetchContinuation {
    Object fetch(FetchCallback callback);
}
