/*
 * Keeps a search result list in step with the finder state and sends a one-time stats report for
 * the current search. onStateChanged clears the data while loading, or in the none state when a
 * query is held. It shows the list and scrolls it to the top in the normal state, and hides it in
 * any other state. clearData empties the adapter and the result list and drops the stats object,
 * so a reportRequest that follows a clear only logs.
 */
package app.dispatch4;

import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog2.SearchResultAdapter;
import com.mi.appfinder.common.bean.FinderContainer;
import com.mi.appfinder.ui.drawer.view.FinderSearchView;
import app.finder4.FinderSdkManager;
import java.util.ArrayList;
import java.util.List;
import logging.Logger;
import stats.SearchStats;
import app.task2.TaskDispatcher;
import app.thread2.ThreadPools;

public final class NormalStateController extends StateHandler {
    public SearchStats mOriginalData;
    public SearchResultAdapter mRecycleViewAdapter;
    public RecyclerView recyclerView;
    public String mQuery;
    public List<FinderContainer> mResultItems;
    public FinderSearchView searchView;

    @Override
    public final void onStateChanged(BranchState branchState) {
        Logger.debug("NormalStateController", "StateNormalController setState: [FinderState]: " + branchState + ", [Query]: " + this.mQuery);
        // In the none state the data is cleared only when a query is held, and the else branch
        // below then hides the list as well.
        if (branchState == BranchState.NONE_STATE && !TextUtils.isEmpty(this.mQuery)) {
            this.clearData();
        }
        // Loading clears the data but leaves the list's visibility as it was.
        if (branchState == BranchState.LOADING_STATE) {
            this.clearData();
        } else {
            RecyclerView recyclerView = this.recyclerView;
            if (branchState == BranchState.NORMAL_STATE) {
                StateHandler.setVisible(recyclerView, true);
                if (recyclerView != null) {
                    // A fresh result set is shown from its first item rather than from the
                    // previous scroll offset.
                    recyclerView.scrollToPosition(0);
                }
            } else {
                StateHandler.setVisible(recyclerView, false);
            }
        }
    }

    /**
     * mRecycleViewAdapter must already be set, since it is used without a null check; mResultItems
     * and mOriginalData may be null.
     */
    public final void clearData() {
        Logger.debug("NormalStateController", "StateNormalController notifyDataCleared");
        // The adapter gets a new empty list instead of having its old one cleared, and
        // notifyDataSetChanged then redraws it.
        this.mRecycleViewAdapter.dataList = new ArrayList<>();
        this.mRecycleViewAdapter.notifyDataSetChanged();
        List items = this.mResultItems;
        if (items != null) {
            items.clear();
        }
        if (this.mOriginalData != null) {
            // Dropping the stats object makes a later reportRequest take its no-report branch
            // until new data is set.
            this.mOriginalData = null;
        }
    }

    /**
     * Reports only when a stats object exists, is not yet marked reported,
     * FinderSdkManager.queryMode is 1 or 2, and hasReportData says there is something to send.
     */
    public final void reportRequest() {
        SearchStats data = this.mOriginalData;
        boolean shouldReport = false;
        if (data != null && !data.reported) {
            long queryMode = FinderSdkManager.queryMode;
            if (queryMode == 1L || queryMode == 2L) {
                shouldReport = data.hasReportData();
            }
        }
        if (shouldReport) {
            // The flag is set before the task is queued, so a second call, even before the task
            // runs, takes the no-report branch.
            this.mOriginalData.reported = true;
            ThreadPools.serialExecutor.execute(new TaskDispatcher(this, 29));
            Logger.info("NormalStateController", "reportRequestData");
        } else {
            Logger.info("NormalStateController", "It has reportShow or mOriginalData is null, now don't need report");
        }
    }
}
