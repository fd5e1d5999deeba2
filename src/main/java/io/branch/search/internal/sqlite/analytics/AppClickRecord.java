/*
 * Holds one recorded app click (session, request, time and package) as an immutable row, and turns
 * it into ContentValues for the table that getTable names. Equality and hashing cover all four
 * fields, so two clicks with the same ids and package at the same millisecond count as one value.
 */
package io.branch.search.internal.sqlite.analytics;

import android.content.ContentValues;

import io.branch.search.internal.sqlite.LocalTable;
import io.branch.search.internal.sqlite.RowEntity;

/**
 * One row of the app_clicks table. The keys put in toContentValues must match that table's column
 * names.
 */
public class AppClickRecord implements RowEntity {
    public final String sessionId;
    public final long timestamp;
    public final String requestId;
    public final String packageName;


    @Override // io.branch.search.internal.sqlite.RowEntity
    public LocalTable getTable() {
        return LocalTable.app_clicks;
    }

    @Override // io.branch.search.internal.sqlite.RowEntity
    public void toContentValues(ContentValues contentValues) {
        contentValues.put("session_id", this.sessionId);
        contentValues.put("timestamp", Long.valueOf(this.timestamp));
        contentValues.put("request_id", this.requestId);
        contentValues.put("package_name", this.packageName);
    }

    /**
     * Arguments come as session id, request id, timestamp, then package name, which is not the
     * field order; swapping the two id strings still compiles.
     */
    public AppClickRecord(String str, String str2, long j, String str3) {
        this.sessionId = str;
        this.timestamp = j;
        this.requestId = str2;
        this.packageName = str3;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        AppClickRecord appClickRecord = (AppClickRecord) obj;
        return this.timestamp == appClickRecord.timestamp && this.sessionId.equals(appClickRecord.sessionId) && this.requestId.equals(appClickRecord.requestId) && this.packageName.equals(appClickRecord.packageName);
    }

    @Override
    public int hashCode() {
        int result = this.sessionId != null ? this.sessionId.hashCode() : 0;
        // Folds the 64-bit timestamp into 32 bits by XOR of its two halves; for example 1 and
        // 4294967296 both fold to 1.
        result = (result * 31) + ((int) (this.timestamp ^ (this.timestamp >>> 32)));
        result = (result * 31) + (this.requestId != null ? this.requestId.hashCode() : 0);
        return (result * 31) + (this.packageName != null ? this.packageName.hashCode() : 0);
    }
}
