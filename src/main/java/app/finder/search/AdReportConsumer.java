/*
 * Reports timing for each ad item of an ad request, counting milliseconds from a fixed start time
 * to the moment the item is accepted.
 */
package app.finder.search;

import app.perf.PerformanceTracker;

import com.mi.appfinder.common.bean.AdRequestBean;

import java.util.function.Consumer;

public final class AdReportConsumer implements Consumer {
    public final long startTime;
    public final PerformanceTracker reporter;
    /**
     * Passed as the tracker's first argument. SearchFillTask sets it to 1 when the final container
     * list is empty and to 0 otherwise.
     */
    public final int position;

    public AdReportConsumer(long startTime, PerformanceTracker reporter, int position) {
        this.startTime = startTime;
        this.reporter = reporter;
        this.position = position;
    }

    @Override
    public void accept(Object o) {
        AdRequestBean.AdRequestItem item = (AdRequestBean.AdRequestItem) o;
        // Null items are skipped, and the same elapsed value fills both timing slots.
        if (item != null) {
            long elapsed = System.currentTimeMillis() - startTime;
            String id = item.id;
            PerformanceTracker tracker = this.reporter;
            int pos = this.position;
            tracker.reportEvent(pos, elapsed, elapsed, id, "ad", "", "");
        }
    }
}
