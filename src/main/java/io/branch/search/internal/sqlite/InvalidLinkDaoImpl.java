/*
 * Room-backed store of link-validation records, each holding a user id, an app store id, a linking
 * string, a validation timestamp and a retry flag. Each write uses either the insertion adapter or
 * an acquired shared statement, runs inside its own transaction, and releases the statement in a
 * finally block. deleteBefore and deleteAll remove no rows; they set should_retry to 1 for one app
 * and user, or for every row. trimTo keeps only the rows with the newest timestamps, and getAll
 * maps each row back into an InvalidLinks object.
 */
package io.branch.search.internal.sqlite;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import app.image.ImageUtils;
import app.dispatch2.AppUtils;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class InvalidLinkDaoImpl extends InvalidLinksDao {
    public final RoomDatabase __db;
    public final EntityInsertionAdapter<InvalidLinks> __insertionAdapterOfInvalidLinks;
    public final SharedSQLiteStatement __preparedStmtOfDeleteOld;
    public final SharedSQLiteStatement __preparedStmtOfMarkAllRetry;
    public final SharedSQLiteStatement __preparedStmtOfMarkRetry;

    public InvalidLinkDaoImpl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfInvalidLinks = new EntityInsertionAdapter<InvalidLinks>(roomDatabase) {
            @Override
            public String createQuery() {
                // OR REPLACE deletes a row that conflicts on a unique key and writes the new
                // values in its place.
                return "INSERT OR REPLACE INTO `invalid_links` (`user_id`,`app_store_id`,`linking`,`validation_timestamp`,`should_retry`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement preparedStatement, InvalidLinks value) {
                preparedStatement.bindLong(1, value.getUserId());
                if (value.getAppStoreId() == null) {
                    preparedStatement.bindNull(2);
                } else {
                    preparedStatement.bindString(2, value.getAppStoreId());
                }
                if (value.getLinking() == null) {
                    preparedStatement.bindNull(3);
                } else {
                    preparedStatement.bindString(3, value.getLinking());
                }
                preparedStatement.bindLong(4, value.getValidationTimestamp());
                // The flag is stored as 1 or 0, and getAll reads any nonzero value back as true.
                preparedStatement.bindLong(5, value.shouldRetry() ? 1 : 0);
            }
        };
        this.__preparedStmtOfDeleteOld = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // The newest timestamps are kept as values, so ties survive together: timestamps
                // 5, 5, 3 with limit 2 keep both 5s and drop 3, and 5, 4, 4 with limit 2 keep all
                // three. Limit 0 deletes every row, and a negative limit means no LIMIT in SQLite,
                // so nothing is deleted.
                return "DELETE FROM invalid_links WHERE validation_timestamp NOT IN (SELECT validation_timestamp FROM invalid_links ORDER BY validation_timestamp DESC LIMIT ?)";
            }
        };
        this.__preparedStmtOfMarkRetry = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Both the app store id and the user id must match; a null app store id binds
                // NULL, which '=' never matches, so no row changes.
                return "UPDATE invalid_links SET should_retry= 1 WHERE app_store_id =? AND user_id=?";
            }
        };
        this.__preparedStmtOfMarkAllRetry = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // With no WHERE clause, every row is flagged for retry.
                return "UPDATE invalid_links SET should_retry= 1";
            }
        };
    }

    @Override
    public void insert(InvalidLinks link) {
        // Fails fast if called while a suspending Room transaction is open on this database.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfInvalidLinks.insert(link);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void trimTo(int limit) {
        SharedSQLiteStatement statement = this.__preparedStmtOfDeleteOld;
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire = statement.acquire();
        // The statement is shared, so the limit is bound again on every call before it runs.
        acquire.bindLong(1, (long) limit);
        this.__db.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            statement.release(acquire);
        }
    }

    @Override
    public void deleteBefore(String appStoreId, long userId) {
        SharedSQLiteStatement statement = this.__preparedStmtOfMarkRetry;
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire = statement.acquire();
        if (appStoreId == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, appStoreId);
        }
        acquire.bindLong(2, userId);
        this.__db.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            statement.release(acquire);
        }
    }

    @Override
    public void deleteAll() {
        SharedSQLiteStatement statement = this.__preparedStmtOfMarkAllRetry;
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire = statement.acquire();
        this.__db.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            statement.release(acquire);
        }
    }

    @Override
    public List<InvalidLinks> getAll() {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM invalid_links", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor query = AppUtils.queryCursor(this.__db, acquire);
        try {
            // Column positions are resolved once by name before the loop, so the mapping does not
            // depend on the table's column order.
            int columnIndexOrThrow = ImageUtils.getColumnIndexOrThrow(query, "user_id");
            int columnIndexOrThrow2 = ImageUtils.getColumnIndexOrThrow(query, "app_store_id");
            int columnIndexOrThrow3 = ImageUtils.getColumnIndexOrThrow(query, "linking");
            int columnIndexOrThrow4 = ImageUtils.getColumnIndexOrThrow(query, "validation_timestamp");
            int columnIndexOrThrow5 = ImageUtils.getColumnIndexOrThrow(query, "should_retry");
            Cursor cursor = query;
            // Presized to the cursor's row count.
            ArrayList<InvalidLinks> list = new ArrayList<>(query.getCount());
            while (cursor.moveToNext()) {
                long j = cursor.getLong(columnIndexOrThrow);
                // The nullable text columns are checked with isNull before reading, so a stored
                // NULL becomes a Java null rather than a string.
                list.add(new InvalidLinks(j, cursor.isNull(columnIndexOrThrow2) ? null : cursor.getString(columnIndexOrThrow2), cursor.isNull(columnIndexOrThrow3) ? null : cursor.getString(columnIndexOrThrow3), cursor.getLong(columnIndexOrThrow4), cursor.getInt(columnIndexOrThrow5) != 0));
            }
            return list;
        } finally {
            // The cursor is closed and the pooled query released even if mapping throws.
            query.close();
            acquire.release();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
