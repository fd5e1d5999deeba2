/*
 * Represents one request row (id, time, type, raw and normalized query, and analytics window) for
 * the unified_virtual_requests table. TABLE_SCHEMA supplies its column definitions with request_id
 * as the sole primary key, and toContentValues writes matching keys. The shorter constructor
 * stamps the row with the analytics window that is current when the record is built.
 */
package io.branch.search.internal.sqlite.analytics;

import android.content.ContentValues;

import io.branch.search.internal.AnalyticsManager;
import io.branch.search.internal.sqlite.LocalTable;
import io.branch.search.internal.sqlite.RowEntity;

import java.util.Objects;

public class UnifiedVirtualRequestRecord implements RowEntity {
    /**
     * Only request_id is a key, so a second row with the same id clashes whatever its timestamp;
     * query, normalized_query and analytics_window_id may be null.
     */
    public static String TABLE_SCHEMA = "`request_id` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `request_type` TEXT NOT NULL, `query` TEXT, `normalized_query` TEXT, `analytics_window_id` TEXT,PRIMARY KEY(`request_id`)";
    public final String requestId;
    public final long timestamp;
    public final String requestType;
    public final String query;
    public final String normalizedQuery;
    public final String analyticsWindowId;


    @Override // io.branch.search.internal.sqlite.RowEntity
    public LocalTable getTable() {
        return LocalTable.unified_virtual_requests;
    }

    @Override // io.branch.search.internal.sqlite.RowEntity
    public void toContentValues(ContentValues contentValues) {
        contentValues.put("request_id", this.requestId);
        contentValues.put("timestamp", Long.valueOf(this.timestamp));
        contentValues.put("request_type", this.requestType);
        contentValues.put("query", this.query);
        contentValues.put("normalized_query", this.normalizedQuery);
        contentValues.put("analytics_window_id", this.analyticsWindowId);
    }

    /**
     * AnalyticsManager.getWindowId() is read once here, so a record built before a window change
     * keeps the old id even if it is written later.
     */
    public UnifiedVirtualRequestRecord(String str, long j, String str2, String str3, String str4) {
        this(str, j, str2, str3, str4, AnalyticsManager.getWindowId());
    }

    public UnifiedVirtualRequestRecord(String str, long j, String str2, String str3, String str4, String str5) {
        this.requestId = str;
        this.timestamp = j;
        this.requestType = str2;
        this.query = str3;
        this.normalizedQuery = str4;
        this.analyticsWindowId = str5;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        UnifiedVirtualRequestRecord unifiedVirtualRequestRecord = (UnifiedVirtualRequestRecord) obj;
        // request_id and request_type are NOT NULL in the schema and are compared with equals; the
        // nullable columns go through Objects.equals, so two null queries match.
        return this.timestamp == unifiedVirtualRequestRecord.timestamp && this.requestId.equals(unifiedVirtualRequestRecord.requestId) && this.requestType.equals(unifiedVirtualRequestRecord.requestType) && Objects.equals(this.query, unifiedVirtualRequestRecord.query) && Objects.equals(this.normalizedQuery, unifiedVirtualRequestRecord.normalizedQuery) && Objects.equals(this.analyticsWindowId, unifiedVirtualRequestRecord.analyticsWindowId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.requestId, Long.valueOf(this.timestamp), this.requestType, this.query, this.normalizedQuery, this.analyticsWindowId);
    }
}
