/*
 * Room-backed implementation of the data-usage table. Each write binds its arguments, with a null
 * string mapped to SQL NULL, and runs in a transaction that commits only if
 * setTransactionSuccessful is reached before endTransaction. The reusable statements are compiled
 * once in the constructor, then acquired and released on each call. recordUsage and insertIfAbsent
 * wrap the inherited logic in an outer transaction so the insert, the fallback update and the
 * pruning delete commit or roll back together, with the inner transactions nesting inside it.
 * sumUsage reads the total through a pooled query that is released after its cursor closes.
 */
package io.branch.search.internal.sqlite;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import io.branch.search.internal.RemoteConfiguration;
import io.branch.search.internal.util.DateFormatter;

import app.dispatch2.AppUtils;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

public final class DataUsageDaoImpl extends DataUsageDao {
    /**
     * Every statement and transaction in this class runs through this one database.
     */
    public final RoomDatabase __db;
    public final EntityInsertionAdapter<DataUsageRow> __insertionAdapterOfDataUsageRow;
    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    public final SharedSQLiteStatement __preparedStmtOfDeleteBefore;
    public final SharedSQLiteStatement __preparedStmtOfUpdateUsage;

    public DataUsageDaoImpl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfDataUsageRow = new EntityInsertionAdapter<DataUsageRow>(roomDatabase) {
            @Override
            public String createQuery() {
                // OR IGNORE leaves a row that conflicts on a unique key untouched and makes
                // insertAndReturnId return -1, the signal the parent's insertIfAbsent uses to
                // switch to an update.
                return "INSERT OR IGNORE INTO `data_usage` (`date`,`channel`,`connection_type`,`usage`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement preparedStatement, DataUsageRow value) {
                // Parameters are numbered from 1 in column order: date, channel, connection type,
                // usage.
                if (value.date == null) {
                    preparedStatement.bindNull(1);
                } else {
                    preparedStatement.bindString(1, value.date);
                }
                if (value.channel == null) {
                    preparedStatement.bindNull(2);
                } else {
                    preparedStatement.bindString(2, value.channel);
                }
                if (value.connectionType == null) {
                    preparedStatement.bindNull(3);
                } else {
                    preparedStatement.bindString(3, value.connectionType);
                }
                preparedStatement.bindLong(4, value.usage);
            }
        };
        this.__preparedStmtOfUpdateUsage = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Adds to the stored total rather than overwriting it: a row holding 500 holds 700
                // after an update of 200.
                return "UPDATE data_usage SET usage = (usage + ?) WHERE date = ? AND channel = ? AND connection_type = ?";
            }
        };
        this.__preparedStmtOfDeleteBefore = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // The comparison is strict, so a row dated exactly on the cutoff is kept.
                return "DELETE FROM data_usage WHERE date < ?";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM data_usage";
            }
        };
    }

    @Override
    public long insertRow(DataUsageRow dataUsageRow) {
        // Room rejects these blocking calls while a suspending transaction is open on this
        // database.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Holds the new row id, or -1 when the ignore clause skipped the row.
            long insertAndReturnId = this.__insertionAdapterOfDataUsageRow.insertAndReturnId(dataUsageRow);
            this.__db.setTransactionSuccessful();
            return insertAndReturnId;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void updateUsage(String date, String channel, String connectionType, long usage) {
        this.__db.assertNotSuspendingTransaction();
        // acquire hands out the shared compiled statement, and the release in the finally block
        // lets the next call reuse it.
        SupportSQLiteStatement acquire = this.__preparedStmtOfUpdateUsage.acquire();
        // Argument 1 is the increment; arguments 2 to 4 pick the row. A null key binds NULL, and
        // '= NULL' is never true, so such a call changes no row.
        acquire.bindLong(1, usage);
        if (date == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, date);
        }
        if (channel == null) {
            acquire.bindNull(3);
        } else {
            acquire.bindString(3, channel);
        }
        if (connectionType == null) {
            acquire.bindNull(4);
        } else {
            acquire.bindString(4, connectionType);
        }
        this.__db.beginTransaction();
        try {
            // The count of changed rows is discarded, so an update that matches nothing leaves the
            // table as it was.
            acquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfUpdateUsage.release(acquire);
        }
    }

    @Override
    public void deleteBefore(String beforeDate) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire = this.__preparedStmtOfDeleteBefore.acquire();
        if (beforeDate == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, beforeDate);
        }
        this.__db.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteBefore.release(acquire);
        }
    }

    @Override
    public void recordUsage(RemoteConfiguration configuration, String channel, long bytesUsed, String connectionType, DateFormatter dateFormatter) {
        this.__db.beginTransaction();
        try {
            // The parent's insertIfAbsent and deleteBefore calls dispatch back to this class, so
            // their own transactions nest inside this one.
            super.recordUsage(configuration, channel, bytesUsed, connectionType, dateFormatter);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public long sumUsage(String dateFrom, String channels, String connectionTypes) {
        // An empty filter ('||', '' or null) matches every row; otherwise INSTR looks for
        // '|value|' inside it. With channels '|a|b|', channel 'b' matches but 'ab' does not, and a
        // list lacking its outer pipes, such as 'a|b', misses both ends.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT SUM(usage) FROM data_usage WHERE date > ? AND ((? = '||' OR ? ='' OR ? is null) OR INSTR(?, '|' || channel || '|') > 0)AND ((? = '||' OR ? ='' OR ? is null) OR INSTR(?, '|' || connection_type || '|') > 0)", 9);
        // Each filter fills four placeholders, so channels is bound to 2 through 5 and
        // connectionTypes to 6 through 9.
        if (dateFrom == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, dateFrom);
        }
        if (channels == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, channels);
        }
        if (channels == null) {
            acquire.bindNull(3);
        } else {
            acquire.bindString(3, channels);
        }
        if (channels == null) {
            acquire.bindNull(4);
        } else {
            acquire.bindString(4, channels);
        }
        if (channels == null) {
            acquire.bindNull(5);
        } else {
            acquire.bindString(5, channels);
        }
        if (connectionTypes == null) {
            acquire.bindNull(6);
        } else {
            acquire.bindString(6, connectionTypes);
        }
        if (connectionTypes == null) {
            acquire.bindNull(7);
        } else {
            acquire.bindString(7, connectionTypes);
        }
        if (connectionTypes == null) {
            acquire.bindNull(8);
        } else {
            acquire.bindString(8, connectionTypes);
        }
        if (connectionTypes == null) {
            acquire.bindNull(9);
        } else {
            acquire.bindString(9, connectionTypes);
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor query = AppUtils.queryCursor(this.__db, acquire);
        try {
            if (query.moveToFirst()) {
                return query.getLong(0);
            }
            return 0;
        } finally {
            // The cursor is closed and the pooled query returned to Room even when reading throws.
            query.close();
            acquire.release();
        }
    }

    /**
     * Room's generated lookup for type converters; this DAO needs none.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insertIfAbsent(DataUsageRow dataUsageRow) {
        // The insert attempt and its fallback update share one transaction, so both commit or roll
        // back together.
        this.__db.beginTransaction();
        try {
            super.insertIfAbsent(dataUsageRow);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }
}
