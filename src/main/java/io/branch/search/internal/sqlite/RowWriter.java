/*
 * Database callback that writes a batch of row entities into one table, taking the table and its
 * SQL from the first row. onFinished and onRollback do nothing, and an empty batch writes nothing.
 */
package io.branch.search.internal.sqlite;

import android.content.ContentValues;

import io.branch.search.internal.rawsqlite.DatabaseCallback;
import io.requery.android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class RowWriter implements DatabaseCallback {
    public final List<RowEntity> rows;

    @Override
    public void onFinished() {
    }

    @Override
    public void onRollback(SQLiteDatabase db) {
    }

    public RowWriter(List<RowEntity> list) {
        this.rows = list;
    }

    @Override
    public void execute(SQLiteDatabase db) {
        if (!this.rows.isEmpty()) {
            // The table is taken from the first row alone, so every row in the batch must belong
            // to that table.
            LocalTable table = rows.get(0).getTable();
            io.branch.search.internal.logger.api.BranchLogger.logDebug("SQLiteManager", "Syncing " + rows.size() + " items. " + table);
            // Tables flagged recreateOnMigrate run deleteAllSql first, then createSql runs for
            // every table.
            if (table.recreateOnMigrate) {
                db.execSQL(table.deleteAllSql());
            }
            db.execSQL(table.createSql());
            for (RowEntity row : rows) {
                ContentValues rec = new ContentValues();
                row.toContentValues(rec);
                // Conflict algorithm 5 is SQLiteDatabase.CONFLICT_REPLACE, so a row that clashes
                // on a unique key replaces the stored one.
                db.insertWithOnConflict(table.getTableName(), null, rec, 5);
            }
        }
    }
}
