/*
 * Owns the finder screen's search UI state and its result list. The constructor wires the result
 * RecyclerView, its adapter and the state handlers, but only when the activity has the search view
 * container. goToState notifies the handlers collected by the MultiRoleHolder and then stores the
 * new state in its extra field, which getState2 and isSearching read. updateResults filters new
 * results and picks EMPTY_STATE or NORMAL_STATE. It then pushes the list into the adapter, or
 * reports a page show when the view is hidden. setSearchVisible either shows the search container
 * or closes the activity.
 */
package app.finder4;

import android.view.View;

import app.dialog2.SearchResultAdapter;
import app.dispatch4.BranchState;
import app.dispatch4.DelayedHideStateHandler;
import app.dispatch4.FinderContainerDiffCallback;
import app.dispatch4.GuideStateController;
import app.dispatch4.KeyboardHideScrollListener;
import app.dispatch4.NormalStateController;
import app.dispatch4.StateHandler;
import app.dispatch4.ViewVisibilityStateHandler;
import app.finder.adapter.FinderFilter;
import app.finder.adapter.SearchScrollListener;
import app.layout.ViewportLayoutHelper;
import logging.Logger;
import app.dispatch3.MultiRoleHolder;
import stats.SearchStats;
import app.tracking.FinderExposureTracker;
import app.tracking.FinderShowRequestTracker;
import app.tracking.SuggestionLoader;

import android.text.TextUtils;
import android.util.Log;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mi.appfinder.R;
import com.mi.appfinder.ui.drawer.FinderActivity;
import com.mi.appfinder.ui.drawer.search.AppsSearchContainerLayout;
import com.mi.appfinder.ui.drawer.view.FinderSearchView;
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.analytics.MultiKindCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

public final class FinderStateManager {
    public final FinderActivity activity;
    public final MultiRoleHolder stateManager;
    public GuideStateController stateController;
    public final FinderSearchView searchView;
    public DelayedHideStateHandler keyboardController;
    public NormalStateController listState;
    public final ViewportLayoutHelper layoutHelper;
    public ArrayList entries;
    public SearchStats searchSession;
    public MultiKindCallback container;
    public ViewVisibilityStateHandler searchContainer;
    public ViewVisibilityStateHandler listContainer;



    /**
     * num is passed on to SearchResultAdapter. When R.id.finder_search_view_container is missing,
     * the handler fields, listState and stateController all stay null.
     */
    public FinderStateManager(FinderActivity activity, int num) {
        this.activity = activity;

        this.searchView = (FinderSearchView) activity.findViewById(R.id.finder_search_view_container);
        this.stateManager = new MultiRoleHolder(this);
        this.layoutHelper = new ViewportLayoutHelper(18);

        if (this.searchView != null) {
            this.searchContainer = new ViewVisibilityStateHandler(this.searchView);

            ViewVisibilityStateHandler listContainer = new ViewVisibilityStateHandler();
            (listContainer.view = this.searchView.findViewById(R.id.search_list_container))
                    .setAccessibilityPaneTitle(activity.getString(R.string.search_list_description));
            this.listContainer = listContainer;

            this.keyboardController = new DelayedHideStateHandler(this.searchView);

            NormalStateController recycServiceState = new NormalStateController();
            ArrayList items = new ArrayList();
            recycServiceState.searchView = this.searchView;

            RecyclerView recyclerView = (RecyclerView) this.searchView.findViewById(R.id.search_list);
            recycServiceState.recyclerView = recyclerView;

            if (recyclerView != null) {
                // Orientation 1 is vertical and reverseLayout is true, so the first item sits at
                // the bottom of the list.
                recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), 1, true));

                recycServiceState.mRecycleViewAdapter = new SearchResultAdapter(activity, items, num);

                recyclerView.setHasFixedSize(true);
                recyclerView.setItemViewCacheSize(15);
                recyclerView.setAdapter(recycServiceState.mRecycleViewAdapter);
                recyclerView.addOnScrollListener(new SearchScrollListener(recycServiceState, 5));

                FinderExposureTracker.attachImpressionTracker(recyclerView, recycServiceState.mRecycleViewAdapter);
            }

            new KeyboardHideScrollListener(activity, recyclerView);

            this.listState = recycServiceState;

            this.stateController = new GuideStateController(activity, this);
        }

    }

    public final BranchState getState2() {
        MultiRoleHolder holder = stateManager;
        Logger.trace("FinderStateManager",  "getState(): " + (BranchState) holder.extra);

        return (BranchState) holder.extra;
    }

    public final void goToState(BranchState newState) {
        MultiRoleHolder holder = stateManager;
        Logger.trace("FinderStateManager", (BranchState) holder.extra + " > goToState > " + newState);

        // One try covers the whole loop, so a handler that throws stops the remaining handlers,
        // yet the new state is still stored afterwards. While the handlers run, getState2 still
        // returns the previous state.
        try {
            StateHandler[] arr = holder.collectEvents();
            for (StateHandler element : arr) {
                element.onStateChanged(newState);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.extra = newState;
    }

    public final boolean isSearching() {
        BranchState branch = getState2();

        // Every state other than NONE_STATE and GUIDE_STATE counts as searching, for example
        // LOADING_STATE or EMPTY_STATE.
        return !branch.equals(BranchState.NONE_STATE) && !branch.equals(BranchState.GUIDE_STATE);
    }

    public final void updateResults(String query, ArrayList list, SearchStats stats) {

        String str = query;
        ArrayList r3 = list;
        SearchStats g3 = stats;

        List nullList;
        // Results for an empty query are also kept in entries and searchSession.
        if (TextUtils.isEmpty(str)) {
            this.entries = r3;
            this.searchSession = g3;
        }

        // A null list becomes an empty list; otherwise only items passing both FinderFilter(2) and
        // FinderFilter(3) are kept, in a new list.
        if (r3  == null) {
            nullList = new ArrayList();

        } else {
            nullList = (List) r3.stream()
                    .filter(new FinderFilter(2))
                    .filter(new FinderFilter(3))
                    .collect(Collectors.toList());
        }

        boolean isVisible = true;


        // EMPTY_STATE is chosen only when no item survives the filters and the stats report the
        // search finished. For example, 0 items with isFinished() false gives NORMAL_STATE, 0
        // items with it true gives EMPTY_STATE, and 3 items gives NORMAL_STATE either way.
        if (nullList != null && (!nullList.isEmpty() || !g3.isFinished())) {
            isVisible = false;

        }


        if (isVisible) {

            this.goToState(BranchState.EMPTY_STATE);
        } else {

            this.goToState(BranchState.NORMAL_STATE);
        }



        NormalStateController c1 = this.listState;
        // The comparison is by reference, so any different stats object, even an equal one, clears
        // FinderExposureTracker's shown-item set.
        if (c1.mOriginalData != g3) {
                FinderExposureTracker.shownItems.clear();
        }

        // Old list data is cleared only for a non-empty query; empty-query updates skip this step.
        if (!TextUtils.isEmpty(str)) {
            c1.clearData();
            Log.i("NormalStateController", "clear old list");
        }

        c1.mOriginalData = g3;
        c1.mResultItems = nullList;
        c1.mQuery = str;
        // A hidden view only reports a page-show request, with type
        // 3 for an empty stored query and 4 otherwise.
        if (c1.searchView.getVisibility() == View.VISIBLE) {
        Log.i("NormalStateController", "update list");

        List searchScreen = c1.mRecycleViewAdapter.dataList;
        if (searchScreen != null && searchScreen.size() != 0) {

            FinderContainerDiffCallback f = new FinderContainerDiffCallback(searchScreen, nullList);
            // The adapter's list is swapped before the diff is dispatched, so item updates bind
            // against the new data, while the callback keeps the old list for comparison.
            c1.mRecycleViewAdapter.dataList = nullList;

            DiffUtil.calculateDiff(f, false).dispatchUpdatesTo(c1.mRecycleViewAdapter);
        } else {
            SearchResultAdapter adapter = c1.mRecycleViewAdapter;
            List inDialogString = adapter.dataList;

            // When the adapter's list is empty, non-empty results are copied into that existing
            // list object; otherwise the adapter takes the new list itself. Either way the whole
            // list is redrawn.
            if (inDialogString != null && nullList != null && !nullList.isEmpty()) {

                    adapter.dataList.clear();
                    adapter.dataList.addAll(nullList);

            } else {
                adapter.dataList = nullList;
            }

            adapter.notifyDataSetChanged();
        }

        // Only visible updates stamp updateTime and report the request.
        g3.updateTime = System.currentTimeMillis();
            c1.reportRequest();
    } else {
        SuggestionLoader tracker = new FinderShowRequestTracker();
        Integer showType = TextUtils.isEmpty(c1.mQuery) ? 3 : 4;
        ((HashMap) tracker.getParams()).put("page_show_type", showType);
        tracker.report(true, false);
    }
}

    public final void setSearchVisible(boolean on) {
        // Does nothing while container is null; the constructor never sets it.
        MultiKindCallback container = this.container;
        if (container != null) {

            AppsSearchContainerLayout finderresultsctnr = (AppsSearchContainerLayout)container.h;

            if (on) {

                    int initialState = AppsSearchContainerLayout.INITIAL_STATE;

                    // searchPending is set from FinderSdkManager.isAdPrivacyAllowed before the
                    // layout is made visible and updateSearch runs.
                    finderresultsctnr.searchPending = FinderSdkManager.isAdPrivacyAllowed();

                finderresultsctnr.handleVisibility(true);

                finderresultsctnr.updateSearch(true);

            } else {

                // Hiding resets the layout's search results to NONE_STATE and then finishes the
                // FinderActivity.
                finderresultsctnr.getSearchResults().goToState(BranchState.NONE_STATE);
                ((FinderActivity) container.i).finish();
            }

        }


    }
}
