/*
 * Implements the usage-event DAO on a Room database. The constructor builds compiled statements
 * for insert, trim and clear once, and each write method runs its SQL in its own transaction.
 * Reads map each cursor row back into an AppUsageEventRecord by column name. Inserts use INSERT OR
 * IGNORE, so a row that breaks a table constraint is dropped quietly instead of aborting the rest
 * of the list.
 */
package io.branch.search.internal.sqlite.appUsage;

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

public final class AppUsageEventDaoImpl extends AppUsageEventDao {
    public final RoomDatabase database;

    public final EntityInsertionAdapter<AppUsageEventRecord> insertionAdapter;

    public final SharedSQLiteStatement deleteOldAdapter;

    public final SharedSQLiteStatement deleteAllAdapter;

    public AppUsageEventDaoImpl(final RoomDatabase __db) {
        this.database = __db;
        // Binds the fields to the four placeholders in column order; null strings are bound with
        // bindNull because bindString does not accept null.
        this.insertionAdapter = new EntityInsertionAdapter<AppUsageEventRecord>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `app_usage_event` (`package_name`,`timestamp`,`event_type`,`class_name`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final AppUsageEventRecord entity) {
                if (entity.packageName == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.packageName);
                }
                statement.bindLong(2, entity.timestamp);
                statement.bindLong(3, entity.eventType);
                if (entity.className == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.className);
                }
            }
        };
        this.deleteOldAdapter = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Keeps the rows whose timestamp is among the top N timestamps, so ties survive
                // together: with N=2 and timestamps 9, 9, 9, 4, the subquery yields 9, 9, all
                // three 9s stay, and only the 4 is deleted.
                final String _query = "DELETE FROM app_usage_event WHERE timestamp NOT IN (SELECT timestamp FROM app_usage_event ORDER BY timestamp DESC LIMIT ?)";
                return _query;
            }
        };
        this.deleteAllAdapter = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM app_usage_event";
                return _query;
            }
        };
    }

    @Override
    public void insertEvents(final List<AppUsageEventRecord> newEvents) {
        // Room rejects this blocking call inside a suspending transaction; the explicit
        // transaction makes the whole list commit or roll back as one.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(newEvents);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteOldEvents(final int max) {
        this.database.assertNotSuspendingTransaction();
        // acquire hands out a cached compiled statement; the release in finally returns it for the
        // next call even if the delete throws.
        final SupportSQLiteStatement _stmt = this.deleteOldAdapter.acquire();
        int _argIndex = 1;
        // A max of 0 gives an empty subquery, so NOT IN matches every row and the table is
        // emptied.
        _stmt.bindLong(_argIndex, max);
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteOldAdapter.release(_stmt);
        }
    }

    @Override
    public List<AppUsageEventRecord> getLatestEvents(int size) {
        final String _sql = "SELECT * FROM app_usage_event ORDER BY timestamp DESC LIMIT ?";
        // Takes a pooled query object sized for one argument; it is released in finally together
        // with the cursor.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, size);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = AppUtils.queryCursor(this.database, _statement);
        try {
            // Column indexes are looked up once by name before the loop, so the column order of
            // SELECT * does not matter.
            final int _cursorIndexOfPackageName = ImageUtils.getColumnIndexOrThrow(_cursor, "package_name");
            final int _cursorIndexOfTimestamp = ImageUtils.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfEventType = ImageUtils.getColumnIndexOrThrow(_cursor, "event_type");
            final int _cursorIndexOfClassName = ImageUtils.getColumnIndexOrThrow(_cursor, "class_name");
            // The list is presized to the row count; on an empty table the loop never runs and an
            // empty list, not null, is returned.
            final List<AppUsageEventRecord> _result = new ArrayList<AppUsageEventRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final AppUsageEventRecord _item;
                final String _tmpPackageName;
                // package_name and class_name may be NULL in the table and map to null fields.
                if (_cursor.isNull(_cursorIndexOfPackageName)) {
                    _tmpPackageName = null;
                } else {
                    _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                }
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                final long _tmpEventType;
                _tmpEventType = _cursor.getLong(_cursorIndexOfEventType);
                final String _tmpClassName;
                if (_cursor.isNull(_cursorIndexOfClassName)) {
                    _tmpClassName = null;
                } else {
                    _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
                }
                _item = new AppUsageEventRecord(_tmpPackageName, _tmpTimestamp, _tmpEventType, _tmpClassName);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<AppUsageEventRecord> getAllEvents() {
        // Uses the same row mapping as getLatestEvents but with no ordering or limit, so rows come
        // back in whatever order SQLite returns them.
        final String _sql = "SELECT * FROM app_usage_event";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = AppUtils.queryCursor(this.database, _statement);
        try {
            final int _cursorIndexOfPackageName = ImageUtils.getColumnIndexOrThrow(_cursor, "package_name");
            final int _cursorIndexOfTimestamp = ImageUtils.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfEventType = ImageUtils.getColumnIndexOrThrow(_cursor, "event_type");
            final int _cursorIndexOfClassName = ImageUtils.getColumnIndexOrThrow(_cursor, "class_name");
            final List<AppUsageEventRecord> _result = new ArrayList<AppUsageEventRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final AppUsageEventRecord _item;
                final String _tmpPackageName;
                if (_cursor.isNull(_cursorIndexOfPackageName)) {
                    _tmpPackageName = null;
                } else {
                    _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                }
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                final long _tmpEventType;
                _tmpEventType = _cursor.getLong(_cursorIndexOfEventType);
                final String _tmpClassName;
                if (_cursor.isNull(_cursorIndexOfClassName)) {
                    _tmpClassName = null;
                } else {
                    _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
                }
                _item = new AppUsageEventRecord(_tmpPackageName, _tmpTimestamp, _tmpEventType, _tmpClassName);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * No type converters are needed because every column maps to a String or a long.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
