package app.searchengine;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import app.finder4.FinderStateManager;

/**
 * The finder drawer's search listener: the results go to the state manager it holds weakly, so a
 * closed drawer is not kept alive by a running search.
 */
public class ListenerWrapper implements SearchListener {
    public final Reference<FinderStateManager> callbackRef;

    public ListenerWrapper(FinderStateManager stateManager) {
        this.callbackRef = new WeakReference<>(stateManager);
    }
}
