/*
 * Stores a package's screen uptime and last usage time as an immutable row for the app_usage_stats
 * table, with toContentValues writing the three columns that the stats DAO binds.
 */
package io.branch.search.internal.sqlite.appUsage;

import android.content.ContentValues;

import io.branch.search.internal.sqlite.LocalTable;
import io.branch.search.internal.sqlite.RowEntity;

public class AppUsageStatsRecord implements RowEntity {
    public final String packageName;
    public final long screenUptime;
    public final long lastUsageTimestamp;


    @Override // io.branch.search.internal.sqlite.RowEntity
    public void toContentValues(ContentValues contentValues) {
        contentValues.put("package_name", this.packageName);
        contentValues.put("screen_uptime", Long.valueOf(this.screenUptime));
        contentValues.put("last_usage_timestamp", Long.valueOf(this.lastUsageTimestamp));
    }

    @Override // io.branch.search.internal.sqlite.RowEntity
    public LocalTable getTable() {
        return LocalTable.app_usage_stats;
    }

    /**
     * Order is package name, screen uptime, then last usage timestamp; both longs share a type, so
     * swapping them still compiles.
     */
    public AppUsageStatsRecord(String str, long j, long j2) {
        this.packageName = str;
        this.screenUptime = j;
        this.lastUsageTimestamp = j2;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        AppUsageStatsRecord appUsageStatsRecord = (AppUsageStatsRecord) obj;
        // lastUsageTimestamp takes no part in equality, so two snapshots of a package with equal
        // uptime but different last-use times compare equal; hashCode leaves it out too, which
        // keeps the two consistent.
        return this.screenUptime == appUsageStatsRecord.screenUptime && this.packageName.equals(appUsageStatsRecord.packageName);
    }

    @Override
    public int hashCode() {
        int result = this.packageName != null ? this.packageName.hashCode() : 0;
        return (result * 31) + ((int) (this.screenUptime ^ (this.screenUptime >>> 32)));
    }
}
