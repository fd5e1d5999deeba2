package app.search.animation;

import com.mi.appfinder.ui.globalsearch.SearchContainerView;

import app.search2.SearchBarController;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * All state here is static and shared by every caller.
 */
public abstract class SearchContainerHolder {

    public static SearchContainerView containerView;

    public static final ArrayList pendingItems = new ArrayList();
    public static final HashMap itemCache = new HashMap();

    public static long lastUpdateTime;

    /**
     * Returns null while no container view is set.
     */
    public static SearchBarController getSearchBarController() {
        SearchContainerView container = containerView;
        return container != null ? container.getSearchBarController() : null;
    }
}
