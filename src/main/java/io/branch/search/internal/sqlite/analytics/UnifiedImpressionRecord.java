/*
 * Models one impression of a search result: which request and result it was, the area shown, when
 * it started and how long it lasted, plus an optional analytics window. TABLE_SCHEMA gives the
 * column definitions for the unified_impressions table, and toContentValues writes keys matching
 * those columns. equals and hashCode cover all seven fields.
 */
package io.branch.search.internal.sqlite.analytics;

import android.content.ContentValues;

import io.branch.search.internal.sqlite.LocalTable;
import io.branch.search.internal.sqlite.RowEntity;

import java.util.Objects;

public class UnifiedImpressionRecord implements RowEntity {
    /**
     * The primary key is request, result, start time and duration, so the same result shown again
     * at another start time becomes a separate row; entity_id and analytics_window_id are the only
     * nullable columns, which is why equals uses Objects.equals for them.
     */
    public static String TABLE_SCHEMA = "`request_id` TEXT NOT NULL, `result_id` INTEGER NOT NULL, `entity_id` TEXT, `area` FLOAT NOT NULL, `start_time` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `analytics_window_id` TEXT, PRIMARY KEY(`request_id`, `result_id`, `start_time`, `duration`)";
    public final String requestId;
    public final int resultId;
    public final String entityId;
    public final float area;
    public final long startTime;
    public final long duration;
    public final String analyticsWindowId;


    @Override
    public LocalTable getTable() {
        return LocalTable.unified_impressions;
    }

    @Override
    public void toContentValues(ContentValues contentValues) {
        contentValues.put("request_id", this.requestId);
        contentValues.put("result_id", Integer.valueOf(this.resultId));
        contentValues.put("entity_id", this.entityId);
        contentValues.put("area", Float.valueOf(this.area));
        contentValues.put("start_time", Long.valueOf(this.startTime));
        contentValues.put("duration", Long.valueOf(this.duration));
        contentValues.put("analytics_window_id", this.analyticsWindowId);
    }

    public UnifiedImpressionRecord(String str, int i, String str2, float f, long j, long j2, String str3) {
        this.requestId = str;
        this.resultId = i;
        this.entityId = str2;
        this.area = f;
        this.startTime = j;
        this.duration = j2;
        this.analyticsWindowId = str3;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        UnifiedImpressionRecord unifiedImpressionRecord = (UnifiedImpressionRecord) obj;
        // Float.compare rather than == makes two NaN areas equal and keeps 0.0 and -0.0 apart,
        // matching how Float.valueOf hashes the area in hashCode.
        return this.resultId == unifiedImpressionRecord.resultId && Float.compare(unifiedImpressionRecord.area, this.area) == 0 && this.startTime == unifiedImpressionRecord.startTime && this.duration == unifiedImpressionRecord.duration && this.requestId.equals(unifiedImpressionRecord.requestId) && Objects.equals(this.entityId, unifiedImpressionRecord.entityId) && Objects.equals(this.analyticsWindowId, unifiedImpressionRecord.analyticsWindowId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.requestId, Integer.valueOf(this.resultId), this.entityId, Float.valueOf(this.area), Long.valueOf(this.startTime), Long.valueOf(this.duration), this.analyticsWindowId);
    }
}
