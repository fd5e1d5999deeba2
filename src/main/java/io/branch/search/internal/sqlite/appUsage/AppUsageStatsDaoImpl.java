/*
 * Backs the usage-stats DAO with Room. The constructor builds compiled statements for insert,
 * update, trim and clear, and each method wraps its statement in a transaction. insertBatches adds
 * an outer transaction around the inherited loop, so the per-record insert or update calls and the
 * final trim nest inside one commit. getAllStats maps every row back into an AppUsageStatsRecord.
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

public final class AppUsageStatsDaoImpl extends AppUsageStatsDao {
    public final RoomDatabase database;

    public final EntityInsertionAdapter<AppUsageStatsRecord> insertionAdapter;

    public final SharedSQLiteStatement updateAdapter;

    public final SharedSQLiteStatement deleteOldAdapter;

    public final SharedSQLiteStatement deleteAllAdapter;

    public AppUsageStatsDaoImpl(final RoomDatabase __db) {
        this.database = __db;
        this.insertionAdapter = new EntityInsertionAdapter<AppUsageStatsRecord>(__db) {
            @Override
            public String createQuery() {
                // OR IGNORE makes insertAndReturnId yield -1 for a row the table's constraints
                // reject, and the inherited insertBatches turns that into an update.
                return "INSERT OR IGNORE INTO `app_usage_stats` (`package_name`,`screen_uptime`,`last_usage_timestamp`) VALUES (?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final AppUsageStatsRecord entity) {
                if (entity.packageName == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.packageName);
                }
                statement.bindLong(2, entity.screenUptime);
                statement.bindLong(3, entity.lastUsageTimestamp);
            }
        };
        this.updateAdapter = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Uptime is always overwritten, never added to. The three timestamp placeholders
                // take the same value: with 0 the CASE keeps the stored timestamp, and with 500 it
                // writes 500.
                final String _query = "UPDATE app_usage_stats SET screen_uptime=?, last_usage_timestamp=CASE WHEN ? is not null AND ? > 0 THEN ? ELSE last_usage_timestamp END WHERE package_name=?";
                return _query;
            }
        };
        this.deleteOldAdapter = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Keeps the rows with the top N last_usage_timestamp values; packages that share a
                // timestamp at the cut-off survive together, and a max of 0 empties the table.
                final String _query = "DELETE FROM app_usage_stats WHERE last_usage_timestamp NOT IN (SELECT last_usage_timestamp FROM app_usage_stats ORDER BY last_usage_timestamp DESC LIMIT ?)";
                return _query;
            }
        };
        this.deleteAllAdapter = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM app_usage_stats";
                return _query;
            }
        };
    }

    @Override
    public Long insertIfAbsent(final AppUsageStatsRecord stats) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            final Long _result = this.insertionAdapter.insertAndReturnId(stats);
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void insertBatches(final Iterable<?> batches) {
        // Android nests transactions, so the begin calls inside insertIfAbsent, updateUptime and
        // deleteOldStats join this one; a throw anywhere rolls back the whole batch, trim
        // included.
        this.database.beginTransaction();
        try {
            super.insertBatches(batches);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void updateUptime(final String packageName, final long uptime, final long usageTimestamp) {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.updateAdapter.acquire();
        int _argIndex = 1;
        // usageTimestamp is bound three times because the CASE names it three times: the null
        // test, the positive test and the result. It is a primitive long, so the null test always
        // passes and only the > 0 test decides.
        _stmt.bindLong(_argIndex, uptime);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, usageTimestamp);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, usageTimestamp);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, usageTimestamp);
        _argIndex = 5;
        // A null package name binds NULL, and package_name=NULL matches no row, so the update then
        // changes nothing.
        if (packageName == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, packageName);
        }
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // The release runs in finally after endTransaction, so the cached statement goes back
            // for reuse even when the update throws.
            this.updateAdapter.release(_stmt);
        }
    }

    @Override
    public void deleteOldStats(final int max) {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.deleteOldAdapter.acquire();
        int _argIndex = 1;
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
    public List<AppUsageStatsRecord> getAllStats() {
        final String _sql = "SELECT * FROM app_usage_stats";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = AppUtils.queryCursor(this.database, _statement);
        try {
            final int _cursorIndexOfPackageName = ImageUtils.getColumnIndexOrThrow(_cursor, "package_name");
            final int _cursorIndexOfScreenUptime = ImageUtils.getColumnIndexOrThrow(_cursor, "screen_uptime");
            final int _cursorIndexOfLastUsageTimestamp = ImageUtils.getColumnIndexOrThrow(_cursor, "last_usage_timestamp");
            // An empty table gives an empty list; package_name may come back null, while the two
            // numeric columns are read with getLong.
            final List<AppUsageStatsRecord> _result = new ArrayList<AppUsageStatsRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final AppUsageStatsRecord _item;
                final String _tmpPackageName;
                if (_cursor.isNull(_cursorIndexOfPackageName)) {
                    _tmpPackageName = null;
                } else {
                    _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                }
                final long _tmpScreenUptime;
                _tmpScreenUptime = _cursor.getLong(_cursorIndexOfScreenUptime);
                final long _tmpLastUsageTimestamp;
                _tmpLastUsageTimestamp = _cursor.getLong(_cursorIndexOfLastUsageTimestamp);
                _item = new AppUsageStatsRecord(_tmpPackageName, _tmpScreenUptime, _tmpLastUsageTimestamp);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Empty because every column is a String or a long.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
