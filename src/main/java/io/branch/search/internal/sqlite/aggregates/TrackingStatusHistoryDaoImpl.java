/*
 * Implements the tracking status history DAO over a Room database. The constructor prepares the
 * insert adapter and the delete statements once, and the write methods reuse them inside explicit
 * transactions. The read methods each acquire a RoomSQLiteQuery, walk a cursor and close the
 * cursor and release the query in finally blocks. The base class's insertCapped calls count, then
 * deleteLast, then insert; each of these runs as a separate operation.
 */
package io.branch.search.internal.sqlite.aggregates;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import app.image.ImageUtils;
import androidx.sqlite.db.SupportSQLiteStatement;
import app.dispatch2.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TrackingStatusHistoryDaoImpl extends TrackingStatusHistoryDao {
  // The shared database handle that every method uses for its transactions and cursor queries.
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<HistoricalTrackingStatus> __insertionAdapterOfHistoricalTrackingStatus;

  // A reusable compiled statement; deleteLast must acquire it and later release it so that later
  // calls can reuse it.
  public final SharedSQLiteStatement __preparedStmtOfDeleteLast;

  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public TrackingStatusHistoryDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHistoricalTrackingStatus = new EntityInsertionAdapter<HistoricalTrackingStatus>(__db) {
      @Override
      public String createQuery() {
        // On a constraint conflict, the existing row is replaced rather than the insert failing.
        // Which columns can conflict depends on the table's schema.
        return "INSERT OR REPLACE INTO `tracking_status_history` (`status`,`timestamp`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, HistoricalTrackingStatus value) {
        // Bind positions 1 and 2 follow the column list in the query; the int status is widened to
        // long for binding.
        statement.bindLong(1, value.status);
        statement.bindLong(2, value.timestamp);
      }
    };
    this.__preparedStmtOfDeleteLast = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row that shares the maximum timestamp. With timestamps 10, 20 and 20, both
        // rows at 20 are deleted. On an empty table the subquery yields NULL, which matches no
        // row.
        final String _query = "DELETE FROM tracking_status_history WHERE timestamp = (SELECT MAX(timestamp) FROM tracking_status_history)";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tracking_status_history";
        return _query;
      }
    };
  }

  @Override
  public void insert(final HistoricalTrackingStatus status) {
    // Room rejects blocking DAO calls made from inside a suspending transaction; this check raises
    // that error before any work is done.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfHistoricalTrackingStatus.insert(status);
      // Marking success before endTransaction is what commits the insert; if insert throws,
      // endTransaction rolls it back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteLast() {
    __db.assertNotSuspendingTransaction();
    // Acquired outside the transaction and released after endTransaction in the finally block, so
    // the statement returns to the pool even when execution fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLast.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteLast.release(_stmt);
    }
  }

  @Override
  public List<HistoricalTrackingStatus> getAll() {
    final String _sql = "SELECT * FROM tracking_status_history";
    // The query takes no bind arguments, hence zero.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = AppUtils.queryCursor(__db, _statement);
    try {
      final int _cursorIndexOfStatus = ImageUtils.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfTimestamp = ImageUtils.getColumnIndexOrThrow(_cursor, "timestamp");
      // Sized from the cursor's row count so the list does not grow while rows are being added.
      final List<HistoricalTrackingStatus> _result = new ArrayList<HistoricalTrackingStatus>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final HistoricalTrackingStatus _item;
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item = new HistoricalTrackingStatus(_tmpStatus,_tmpTimestamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int count() {
    final String _sql = "SELECT COUNT(*) FROM tracking_status_history";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = AppUtils.queryCursor(__db, _statement);
    try {
      final int _result;
      // COUNT(*) returns a single row, so the else branch is only a fallback that yields 0.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public HistoricalTrackingStatus getLatest() {
    // Returns the newest row by timestamp; when several rows tie, SQLite's scan order decides
    // which one is returned.
    final String _sql = "SELECT * FROM tracking_status_history ORDER BY timestamp DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = AppUtils.queryCursor(__db, _statement);
    try {
      final int _cursorIndexOfStatus = ImageUtils.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfTimestamp = ImageUtils.getColumnIndexOrThrow(_cursor, "timestamp");
      final HistoricalTrackingStatus _result;
      if (_cursor.moveToFirst()) {
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result = new HistoricalTrackingStatus(_tmpStatus,_tmpTimestamp);
      } else {
        // An empty table yields null, so callers must check for it before calling getOptStatus.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // Both columns map to primitives, so no type converters are required.
    return Collections.emptyList();
  }
}
