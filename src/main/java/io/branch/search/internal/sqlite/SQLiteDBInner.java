/*
 * Main Room database at schema version 24, giving access to the DAOs for analytics, app usage,
 * tracking status history, invalid links, local packages and shortcuts.
 */
package io.branch.search.internal.sqlite;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import io.branch.search.internal.sqlite.aggregates.TrackingStatusHistoryDao;
import io.branch.search.internal.sqlite.analytics.AnalyticsDao;
import io.branch.search.internal.sqlite.appUsage.AppUsageEventDao;
import io.branch.search.internal.sqlite.appUsage.AppUsageStatsDao;

@Database(version = 24)
public abstract class SQLiteDBInner extends RoomDatabase {
    public abstract AnalyticsDao getAnalyticsDao();

    /**
     * Returns the AppUsageEventDao; the AppUsageStatsDao comes from getAppUsageEventDao.
     */
    public abstract AppUsageEventDao getAppUsageDao();

    public abstract AppUsageStatsDao getAppUsageEventDao();

    public abstract TrackingStatusHistoryDao getAggregatesDao();

    public abstract InvalidLinksDao getInvalidLinkDao();

    public abstract LocalPackageDao getLocalPackageDao();

    /**
     * Returns the BaseShortcutDao.
     */
    public abstract BaseShortcutDao getTaskDao();
}
