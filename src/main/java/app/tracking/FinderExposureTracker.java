/*
 * Entry points for finder item exposure reporting, plus the shared set of hash codes already
 * reported. attachImpressionTracker hooks an ImpressionScrollListener into a RecyclerView. That
 * listener checks and fills shownItems and calls trackExposure, which queues a ReportTask of kind
 * 0 on ThreadPools.serialExecutor to build the report.
 */
package app.tracking;

import androidx.recyclerview.widget.RecyclerView;

import com.mi.appfinder.common.bean.FinderEntity;

import java.util.HashSet;

import app.thread2.ThreadPools;
import app.finder.base.BaseFinderAdapter;

public final class FinderExposureTracker extends TrackerBase {
    public static final HashSet shownItems = new HashSet();

    public FinderExposureTracker(String name) {
        super(name);
    }

    /**
     * 上报具体条目
     */
    public static void trackExposure(int pageId, FinderEntity item, int actionType) {
        // A null item is dropped before any task is queued.
        if (item == null) {
            return;
        }
        ThreadPools.serialExecutor.execute(new ReportTask(pageId, actionType, 0, item));
    }

    public static void attachImpressionTracker(RecyclerView recyclerView, BaseFinderAdapter<?> adapterInstance) {
        recyclerView.addOnChildAttachStateChangeListener(new ImpressionScrollListener(recyclerView, adapterInstance));
    }
}
