package io.branch.search.internal.sqlite;

import android.content.ContentValues;

/**
 * A row of one of the {@link LocalTable} tables, written by {@link RowWriter}.
 */
public interface RowEntity {
    LocalTable getTable();

    void toContentValues(ContentValues values);
}
