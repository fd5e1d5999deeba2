/*
 * Declares data access for per-package usage stats and supplies an upsert-style batch writer. Each
 * record is inserted if it is new, otherwise its existing row is updated, and the table is then
 * trimmed to the rows with the 1000 most recent usage timestamps.
 */
package io.branch.search.internal.sqlite.appUsage;

import app.finder.task.FinderTask;

import io.branch.search.internal.sqlite.SyncObservableProviderFactory;
import io.branch.search.internal.sqlite.TableWriter;

import java.util.Iterator;
import java.util.List;

@SuppressWarnings("all")
public abstract class AppUsageStatsDao {
    public abstract List<AppUsageStatsRecord> getAllStats();

    public TableWriter observeAll(SyncObservableProviderFactory syncObservableProviderFactory) {
        // Registers the table under the name app_usage_stats, using a Function0 built from this
        // DAO.
        return syncObservableProviderFactory.createProvider("app_usage_stats", (kotlin.jvm.functions.Function0) new FinderTask(this, 6));
    }

    public abstract Long insertIfAbsent(AppUsageStatsRecord record);

    public abstract void deleteOldStats(int max);

    public void insertBatches(Iterable<?> batches) {
        Iterator it = batches.iterator();
        while (it.hasNext()) {
            // Each element must be an AppUsageStatsRecord; any other type throws
            // ClassCastException and stops the batch.
            AppUsageStatsRecord record = (AppUsageStatsRecord) it.next();
            Long rowId = insertIfAbsent(record);
            // -1 means the row already existed, so update it instead
            if (rowId == -1) {
                updateUptime(record.packageName, record.screenUptime, record.lastUsageTimestamp);
            }
        }
        deleteOldStats(1000);
    }

    public abstract void updateUptime(String packageName, long uptime, long usageTimestamp);
}
