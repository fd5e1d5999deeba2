/*
 * Captures one click on a search result, identified by session, request, result index, package and
 * entity, as an immutable row for the table getTable returns. toContentValues writes all six
 * fields under their column names, and equals and hashCode compare the same six fields.
 */
package io.branch.search.internal.sqlite.analytics;

import android.content.ContentValues;

import io.branch.search.internal.sqlite.LocalTable;
import io.branch.search.internal.sqlite.RowEntity;

/**
 * One row of the search_clicks table. The keys put in toContentValues must match its column names.
 */
public class SearchClickRecord implements RowEntity {
    public final String sessionId;
    public final long timestamp;
    public final String requestId;
    public final int resultId;
    public final String packageName;
    public final String entityId;


    @Override
    public LocalTable getTable() {
        return LocalTable.search_clicks;
    }

    @Override
    public void toContentValues(ContentValues contentValues) {
        contentValues.put("session_id", this.sessionId);
        contentValues.put("timestamp", Long.valueOf(this.timestamp));
        contentValues.put("request_id", this.requestId);
        contentValues.put("result_id", Integer.valueOf(this.resultId));
        contentValues.put("package_name", this.packageName);
        contentValues.put("entity_id", this.entityId);
    }

    /**
     * Arguments come as session id, request id, timestamp, package name, result id, then entity
     * id, which is not the field order; the four strings can be swapped without a compile error.
     */
    public SearchClickRecord(String str, String str2, long j, String str3, int i, String str4) {
        this.sessionId = str;
        this.timestamp = j;
        this.requestId = str2;
        this.resultId = i;
        this.packageName = str3;
        this.entityId = str4;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        SearchClickRecord searchClickRecord = (SearchClickRecord) obj;
        // The two primitive fields are compared first, so a cheap mismatch returns false before
        // any string is compared.
        return this.timestamp == searchClickRecord.timestamp && this.resultId == searchClickRecord.resultId && this.sessionId.equals(searchClickRecord.sessionId) && this.requestId.equals(searchClickRecord.requestId) && this.packageName.equals(searchClickRecord.packageName) && this.entityId.equals(searchClickRecord.entityId);
    }

    @Override
    public int hashCode() {
        int result = this.sessionId != null ? this.sessionId.hashCode() : 0;
        result = 31 * result + (int) (this.timestamp ^ (this.timestamp >>> 32));
        result = 31 * result + (this.requestId != null ? this.requestId.hashCode() : 0);
        // resultId is mixed in as it is, so results 3 and 4 with every other field equal give
        // hashes exactly one apart.
        result = 31 * result + this.resultId;
        result = 31 * result + (this.packageName != null ? this.packageName.hashCode() : 0);
        result = 31 * result + (this.entityId != null ? this.entityId.hashCode() : 0);
        return result;
    }
}
