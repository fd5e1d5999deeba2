package io.branch.search.internal;

import org.json.JSONObject;

import io.branch.search.internal.context.SearchContext;
import io.branch.search.internal.interfaces.AppStoreRequestHandler;

/**
 * What the library's core offers its components: the app store request, search contexts, the
 * configuration it is attached to, and event and error logging.
 */
public interface BranchCore extends AppStoreRequestHandler {

    SearchContext createContext();

    void attachConfig(BranchConfig branchConfig);

    void logJson(String event, JSONObject payload, boolean async);

    void logError(String tag, Throwable throwable);

    void logErrorMessage(String tag, String message, Throwable throwable);
}
