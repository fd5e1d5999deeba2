package com.mi.appfinder.ui.drawer.search;

import app.dispatch4.BranchState;
import app.finder4.FinderSdkManager;
import app.finder4.FinderStateManager;

/**
 * The drawer search's view controller: shows the search states on the activity's result pane and
 * refreshes the drawer search. callback is the listener of the search in flight and pendingTask
 * what the drawer's resume left to do once the finder SDK is on.
 */
public final class FinderViewController {
    public final AppsSearchContainerLayout layout;
    public final Settings settings = new Settings();
    public Object callback;
    public Object pendingTask;

    public FinderViewController(AppsSearchContainerLayout layout) {
        this.layout = layout;
    }

    /** The result pane holds results already. */
    public boolean isReady() {
        FinderStateManager results = layout.getSearchResults();
        return results != null && results.entries != null;
    }

    public void refresh(boolean force) {
        layout.refreshContent(force);
    }

    public void showState(BranchState state) {
        FinderStateManager results = layout.getSearchResults();
        if (results != null) {
            results.goToState(state);
        }
    }

    /** The finder's search settings: the query mode the remote switch selected (1 Columbus, 2 Branch). */
    public static final class Settings {
        public long searchMode() {
            return FinderSdkManager.queryMode;
        }
    }
}
