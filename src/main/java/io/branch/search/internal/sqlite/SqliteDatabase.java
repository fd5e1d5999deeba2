package io.branch.search.internal.sqlite;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;

import io.branch.search.internal.sqlite.aggregates.TrackingStatusHistoryDao;
import io.branch.search.internal.sqlite.analytics.AnalyticsDao;
import io.branch.search.internal.sqlite.appUsage.AppUsageEventDao;
import io.branch.search.internal.sqlite.appUsage.AppUsageStatsDao;

/**
 * Local sql-lite database, with the full type available.
 */
public interface SqliteDatabase {

    /**
     * Baseline sqlite database.
     *
     * @return the baseline
     */
    @NonNull
    RoomDatabase getRoomDatabase();

    /**
     * The packages DAO.
     *
     * @return the dao
     */
    @NonNull
    LocalPackageDao getPackagesDao();

    /**
     * The locals DAO.
     *
     * @return the dao
     */
    @NonNull
    BaseShortcutDao getLocalDao();

    /**
     * Convenience accessor for the analytics DAO.
     *
     * @return the analytics DAO
     */
    @NonNull
    AnalyticsDao getAnalyticsDao();

    /**
     * Convenience accessor for the usage DAO.
     *
     * @return the usage events DAO
     */
    @NonNull
    AppUsageEventDao getAppUsageDao();

    /**
     * Invalid link records.
     *
     * @return the dao
     */
    @NonNull
    InvalidLinksDao getInvalidLinksDao();

    /**
     * Convenience accessor for the aggregates DAO.
     *
     * @return the aggregates DAO
     */
    @NonNull
    TrackingStatusHistoryDao getAggregatesDao();

    /**
     * Convenience accessor for the usage stats DAO.
     *
     * @return the usage stats DAO
     */
    @NonNull
    AppUsageStatsDao getAppUsageStatsDao();
}
