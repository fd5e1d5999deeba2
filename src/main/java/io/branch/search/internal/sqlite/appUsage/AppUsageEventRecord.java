/*
 * Holds one app usage event (package, time, numeric event type and optional class name) as an
 * immutable row. toContentValues writes it under the same column names the event DAO binds, and
 * equals and hashCode use all four fields.
 */
package io.branch.search.internal.sqlite.appUsage;

import android.content.ContentValues;

import io.branch.search.internal.sqlite.LocalTable;
import io.branch.search.internal.sqlite.RowEntity;

import java.util.Objects;

public class AppUsageEventRecord implements RowEntity {
    public final String packageName;
    public final long timestamp;
    public final long eventType;
    public final String className;


    @Override
    public LocalTable getTable() {
        return LocalTable.app_usage_events;
    }

    @Override
    public void toContentValues(ContentValues contentValues) {
        contentValues.put("package_name", this.packageName);
        contentValues.put("timestamp", Long.valueOf(this.timestamp));
        contentValues.put("event_type", Long.valueOf(this.eventType));
        contentValues.put("class_name", this.className);
    }

    /**
     * Argument order is package name, timestamp, event type, then class name; the two longs can be
     * swapped without a compile error.
     */
    public AppUsageEventRecord(String str, long j, long j2, String str2) {
        this.packageName = str;
        this.timestamp = j;
        this.eventType = j2;
        this.className = str2;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        AppUsageEventRecord appUsageEventRecord = (AppUsageEventRecord) obj;
        return this.timestamp == appUsageEventRecord.timestamp && this.eventType == appUsageEventRecord.eventType && this.packageName.equals(appUsageEventRecord.packageName) && Objects.equals(this.className, appUsageEventRecord.className);
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes the two longs and accepts null strings, which fits equals treating
        // className as nullable.
        return Objects.hash(this.packageName, this.timestamp, this.eventType, this.className);
    }
}
