/*
 * Result page for a directed search. onFinishInflate builds the list: a vertical TopLayoutManager,
 * a SearchPageAdapter, touch, scroll and dispatch listeners, and a pull-to-refresh layout. That
 * pull only closes itself and brings up the input method. Loading and placeholder states are
 * adapter cards identified by the type numbers 35 and 36. scheduleRefresh clears three static
 * event collections and re-posts refreshRunnable two seconds later, so a burst of calls leads to
 * one run. The view fields are null until onFinishInflate, and the other methods need it to have
 * run.
 */
package com.mi.appfinder.ui.globalsearch.searchPage;

import app.fenvevik.DispatchingFunction;

import app.dispatch2.SwitchDispatcher;

import app.imagesearch.TouchDispatcher;

import app.cache.base.ResultPageCardImp2Event;
import app.cache.base.ResultContentReturnEvent;
import app.cache.base.ResultPermissionStyleEvent;

import app.util.HandlerExecutor;

import app.search2.SearchBarController;

import app.finder.adapter.SearchPageAdapter;
import app.finder.adapter.CardScrollTracker;
import app.finder.adapter.PageTask;
import app.finder.adapter.SearchScrollListener;
import app.finder.adapter.SearchCard;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.mi.appfinder.ui.globalsearch.searchPage.view.SearchResultRecyclerView;
import com.mi.appfinder.ui.globalsearch.widget.EasyRefreshLayout;

import java.util.concurrent.ConcurrentHashMap;

import app.thread2.ThreadPools;

import ui.refresh.SearchViewCallback;

public class DirectedBranchSearchResultPage extends RelativeLayout implements SearchViewCallback {
    public final Context context;
    /**
     * Stays -1 until setViewType is called; getViewType and getSearchType both return it.
     */
    public int viewType = -1;
    public static final int DEFAULT_VIEW_TYPE = 0;

    public RecyclerView recyclerView;
    public TopLayoutManager layoutManager;
    public SearchBarController searchBarController;
    public SearchPageAdapter adapter;
    public EasyRefreshLayout refreshLayout;
    public String jumpToBrowserText = "";
    public String pendingQuery = "";
    public final ConcurrentHashMap pageCache = new ConcurrentHashMap();

    public int pageIndex = 0;

    /**
     * A single shared instance, so removeCallbacks in scheduleRefresh can find and cancel an
     * earlier posting of the same task.
     */
    public final PageTask refreshRunnable = new PageTask(this, 0);

    public DirectedBranchSearchResultPage(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
    }

    public final void startSearch() {
        // Hands a mode-2 PageTask to the main handler executor and then resets pageIndex to 0.
        ThreadPools.mainHandler.execute(new PageTask(this, 2));
        this.pageIndex = 0;
    }

    public final void scheduleRefresh() {
        ResultPageCardImp2Event.pendingEvents.clear();
        ResultContentReturnEvent.resultEntries.clear();
        ResultPermissionStyleEvent.permissionStyles.clear();
        HandlerExecutor executor = ThreadPools.mainHandler;
        // Cancelling before re-posting means only the latest delay counts: calls at 0 ms and 1500
        // ms give one run at 3500 ms.
        executor.handler.removeCallbacks(this.refreshRunnable);
        executor.handler.postDelayed(this.refreshRunnable, 2000L);
    }

    public final void showLoadingState() {
        // Makes the same adapter call as hideLoadingView.
        this.adapter.removeCardByType(35);
    }

    public final void hideLoadingState() {
        this.adapter.addPlaceholderCard();
    }

    /** The directed search found nothing: the list is hidden. */
    public final void showEmptyView() {
        // INVISIBLE keeps the list's layout space, unlike GONE, so the surrounding layout does not
        // shift.
        this.recyclerView.setVisibility(View.INVISIBLE);
    }

    public final void showResultView() {
        this.recyclerView.setVisibility(View.VISIBLE);
    }

    public final void hideLoadingView() {
        this.adapter.removeCardByType(35);
    }

    @Override
    public final void onRefresh() {
        // A pull does not reload results; it only ends the refresh animation and shows the
        // keyboard through the search bar controller.
        this.refreshLayout.finishRefresh();
        this.searchBarController.showInputMethod();
    }

    public final void reloadAfterDelay() {
        SearchPageAdapter currentAdapter = this.adapter;
        // Does nothing unless the adapter is currently showing its loading card.
        if (currentAdapter.showLoadingCard) {
            currentAdapter.removeCardByType(35);
            // With a connection the type 35 card is replaced by a type 36 card; without one it is
            // replaced by the placeholder. In both cases the adapter's refreshTask is posted to
            // run 30 s later.
            if (com.bumptech.glide.c_2.isInternetAvailable(currentAdapter.context)) {
                currentAdapter.upsertCard(SearchCard.of(null, 36, ""));
            } else {
                currentAdapter.addPlaceholderCard();
            }

            currentAdapter.handler.postDelayed(currentAdapter.refreshTask, 30000L);
        }
    }

    public int getViewType() {
        return this.viewType;
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        this.recyclerView = (RecyclerView)this.findViewById(2131427650);
        Context ctx = this.context;
        // Orientation 1 is LinearLayoutManager.VERTICAL, and the list is not reversed.
        this.layoutManager = new TopLayoutManager(1, false);
        this.adapter = new SearchPageAdapter(ctx, this.recyclerView, true);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setOnTouchListener(new TouchDispatcher(this, 1));
        this.adapter.cardListener = new SwitchDispatcher(15);
        this.adapter.itemListener = new SwitchDispatcher(16);
        this.recyclerView.addOnScrollListener(new SearchScrollListener(this, 0));
        CardScrollTracker.setRecyclerView(this.recyclerView);
        // The list view found by id must be a SearchResultRecyclerView, or this cast throws
        // ClassCastException.
        SearchResultRecyclerView resultRecyclerView = (SearchResultRecyclerView) this.recyclerView;
        DispatchingFunction dispatchTouchListener = new DispatchingFunction(this, 3);
        resultRecyclerView.setOnDispatchTouchListener(dispatchTouchListener);
        // OVER_SCROLL_NEVER turns the overscroll glow off on API levels below 31
        // only.
        if (Build.VERSION.SDK_INT < 31) {
            this.recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        this.refreshLayout = (EasyRefreshLayout)this.findViewById(2131427962);
        View headView = LayoutInflater.from(this.getContext()).inflate(2131624015, null);
        this.refreshLayout.setRefreshHeadView(headView);
        this.refreshLayout.setOnRefreshListener(this);
        this.refreshLayout.setEnablePullToRefresh(true);
        this.refreshLayout.setFastScrollMode(true);
    }

    public void setJumpToBrowserText(String text) {
        this.jumpToBrowserText = text;
    }

    public void setSearchBarController(SearchBarController controller) {
        this.searchBarController = controller;
    }

    public void setTopBlurPadding(int topStatusPadding) {
        RecyclerView view = this.recyclerView;
        if (view != null) {
            // Only the top padding is replaced; the other three sides keep their current values.
            view.setPadding(view.getPaddingLeft(), topStatusPadding, this.recyclerView.getPaddingRight(), this.recyclerView.getPaddingBottom());
            RecyclerView target = this.recyclerView;
            boolean clipToPadding;
            // A non-zero top padding turns clipping off so items scroll under the padded strip;
            // passing 0 turns clipping back on. If the list is not inflated yet, nothing changes.
            if (topStatusPadding == 0) {
                clipToPadding = true;
            } else {
                clipToPadding = false;
            }

            target.setClipToPadding(clipToPadding);
        }

    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /** The search type this page is directed to, as the container reads it. */
    public int getSearchType() {
        return this.viewType;
    }
}
