/*
 * Declares data access for app usage events: reading the newest rows or all rows, inserting lists
 * of events, and trimming the table to the newest entries, with insertBatches tying the insert and
 * the trim together.
 */
package io.branch.search.internal.sqlite.appUsage;

import io.branch.search.internal.sqlite.SyncObservableProviderFactory;
import io.branch.search.internal.sqlite.TableWriter;
import io.branch.search.internal.util.OneShotListSupplier;

import java.util.Iterator;
import java.util.List;

@SuppressWarnings("all")
public abstract class AppUsageEventDao {

    public abstract List<AppUsageEventRecord> getLatestEvents(int size);

    public abstract List<AppUsageEventRecord> getAllEvents();

    public TableWriter observeAll(SyncObservableProviderFactory syncObservableProviderFactory) {
        // The provider receives two readers: getAllEvents for the whole table and getRecentEvents
        // for the newest 100 rows.
        return syncObservableProviderFactory.createProvider("app_usage_event", new OneShotListSupplier<AppUsageEventRecord>(this::getAllEvents, this::getRecentEvents));
    }

    public final List<AppUsageEventRecord> getRecentEvents() {
        return getLatestEvents(100);
    }

    public abstract void insertEvents(List<AppUsageEventRecord> newEvents);

    public void insertBatches(Iterable<?> batches) {
        Iterator it = batches.iterator();
        while (it.hasNext()) {
            // Each element is cast to a list of records; an element that is not a List throws
            // ClassCastException and stops the loop before the trim.
            List<AppUsageEventRecord> newEvents = (List<AppUsageEventRecord>) it.next();
            insertEvents(newEvents);
        }
        // The trim runs once after all batches rather than after each one, so during the call the
        // table can hold more than 2000 rows.
        deleteOldEvents(2000);
    }

    public abstract void deleteOldEvents(int max);
}
