/*
 * Room data-access implementation that writes to and reads from five analytics tables:
 * search_clicks, unified_virtual_requests, app_clicks, unified_impressions and unified_entities.
 * Each insert method runs one of five INSERT OR REPLACE adapters inside its own transaction, and
 * the three save methods run the base class logic inside a transaction. Three trim methods delete
 * all but the rows with the newest timestamps from unified_virtual_requests, search_clicks and
 * app_clicks. The getters map either a whole table or a newest-first, capped slice of it back into
 * record objects. Every call goes through the single RoomDatabase given to the constructor, and
 * the adapters and shared delete statements are built once there and then reused.
 */
package io.branch.search.internal.sqlite.analytics;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.image.ImageUtils;
import app.dispatch2.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Concrete DAO that pairs each abstract method of AnalyticsDao with a prepared SQL statement or
 * query. All adapters and shared statements are created in the constructor and then reused on
 * every call.
 */
public final class AnalyticsDaoImpl extends AnalyticsDao {
  /**
   * Database that every adapter, shared statement and query here runs against. It also supplies
   * the begin, mark-successful and end transaction calls that each write method wraps around its
   * work.
   */
  public final RoomDatabase __db;
  /**
   * Adapter that writes SearchClickRecord rows into search_clicks. insertSearchClick uses it.
   */
  public final EntityInsertionAdapter<SearchClickRecord> __insertionAdapterOfSearchClickRecord;

  /**
   * Adapter that writes UnifiedVirtualRequestRecord rows into unified_virtual_requests.
   * insertVirtualRequest uses it.
   */
  public final EntityInsertionAdapter<UnifiedVirtualRequestRecord> __insertionAdapterOfUnifiedVirtualRequestRecord;

  /**
   * Adapter that writes AppClickRecord rows into app_clicks. insertImpression uses it.
   */
  public final EntityInsertionAdapter<AppClickRecord> __insertionAdapterOfAppClickRecord;

  /**
   * Adapter that writes UnifiedImpressionRecord rows into unified_impressions. insertAppClicks
   * uses it.
   */
  public final EntityInsertionAdapter<UnifiedImpressionRecord> __insertionAdapterOfUnifiedImpressionRecord;

  /**
   * Adapter that writes UnifiedEntityRecord rows into unified_entities. insertEntities uses it.
   */
  public final EntityInsertionAdapter<UnifiedEntityRecord> __insertionAdapterOfUnifiedEntity;

  /**
   * Shared delete statement acquired by trimImpressions. Its SQL deletes rows from
   * unified_virtual_requests.
   */
  public final SharedSQLiteStatement __preparedStmtOfTrimImpressions;

  /**
   * Shared delete statement acquired by trimSearchClicks. Its SQL deletes rows from search_clicks.
   */
  public final SharedSQLiteStatement __preparedStmtOfTrimSearchClicks;

  /**
   * Shared delete statement acquired by trimVirtualRequests. Its SQL deletes rows from app_clicks.
   */
  public final SharedSQLiteStatement __preparedStmtOfTrimVirtualRequests;

  /**
   * Builds every adapter and shared statement against the given database. Room compiles a shared
   * statement only when it is first acquired, so constructing this object runs no SQL.
   */
  public AnalyticsDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSearchClickRecord = new EntityInsertionAdapter<SearchClickRecord>(__db) {
      @Override
      public String createQuery() {
        // With INSERT OR REPLACE, a row that collides with an existing one on a unique or primary
        // key constraint replaces that row instead of failing, so inserting the same record twice
        // is not an error. The six placeholders are filled by position in bind below.
        return "INSERT OR REPLACE INTO `search_clicks` (`session_id`,`timestamp`,`request_id`,`result_id`,`package_name`,`entity_id`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final SearchClickRecord entity) {
        // Positions follow the column list in createQuery: 1 session_id, 2 timestamp, 3
        // request_id, 4 result_id, 5 package_name, 6 entity_id. Nullable string fields are bound
        // as SQL NULL when null, and primitive fields are bound directly.
        if (entity.sessionId == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.sessionId);
        }
        statement.bindLong(2, entity.timestamp);
        if (entity.requestId == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.requestId);
        }
        // resultId is an int, widened to long for bindLong. The getters read it back with getInt.
        statement.bindLong(4, entity.resultId);
        if (entity.packageName == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.packageName);
        }
        if (entity.entityId == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.entityId);
        }
      }
    };
    this.__insertionAdapterOfUnifiedVirtualRequestRecord = new EntityInsertionAdapter<UnifiedVirtualRequestRecord>(__db) {
      @Override
      public String createQuery() {
        // Column order here sets the bind positions below: request_id, timestamp, request_type,
        // query, normalized_query, analytics_window_id.
        return "INSERT OR REPLACE INTO `unified_virtual_requests` (`request_id`,`timestamp`,`request_type`,`query`,`normalized_query`,`analytics_window_id`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final UnifiedVirtualRequestRecord entity) {
        // Each of the five string fields gets its own null check, so any of them can be stored as
        // NULL. Only timestamp, a primitive, is always bound as a number.
        if (entity.requestId == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.requestId);
        }
        statement.bindLong(2, entity.timestamp);
        if (entity.requestType == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.requestType);
        }
        if (entity.query == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.query);
        }
        if (entity.normalizedQuery == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.normalizedQuery);
        }
        if (entity.analyticsWindowId == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.analyticsWindowId);
        }
      }
    };
    this.__insertionAdapterOfAppClickRecord = new EntityInsertionAdapter<AppClickRecord>(__db) {
      @Override
      public String createQuery() {
        // Four columns, filled as 1 session_id, 2 timestamp, 3 request_id, 4 package_name.
        return "INSERT OR REPLACE INTO `app_clicks` (`session_id`,`timestamp`,`request_id`,`package_name`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final AppClickRecord entity) {
        // The three string fields may be null and are then stored as SQL NULL. timestamp is always
        // bound as a long.
        if (entity.sessionId == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.sessionId);
        }
        statement.bindLong(2, entity.timestamp);
        if (entity.requestId == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.requestId);
        }
        if (entity.packageName == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.packageName);
        }
      }
    };
    this.__insertionAdapterOfUnifiedImpressionRecord = new EntityInsertionAdapter<UnifiedImpressionRecord>(__db) {
      @Override
      public String createQuery() {
        // Seven placeholders, filled as request_id, result_id, entity_id, area, start_time,
        // duration and analytics_window_id. This table has start_time in place of a timestamp
        // column, which is why the limited getter for it sorts by start_time.
        return "INSERT OR REPLACE INTO `unified_impressions` (`request_id`,`result_id`,`entity_id`,`area`,`start_time`,`duration`,`analytics_window_id`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final UnifiedImpressionRecord entity) {
        if (entity.requestId == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.requestId);
        }
        statement.bindLong(2, entity.resultId);
        if (entity.entityId == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.entityId);
        }
        // area is a float widened to double for binding and read back with getFloat, so it
        // round-trips at float precision.
        statement.bindDouble(4, entity.area);
        // start_time and duration are primitives bound as longs with no null case.
        statement.bindLong(5, entity.startTime);
        statement.bindLong(6, entity.duration);
        if (entity.analyticsWindowId == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.analyticsWindowId);
        }
      }
    };
    this.__insertionAdapterOfUnifiedEntity = new EntityInsertionAdapter<UnifiedEntityRecord>(__db) {
      @Override
      public String createQuery() {
        // Seven placeholders, with timestamp last. The bind positions below must follow this
        // column order.
        return "INSERT OR REPLACE INTO `unified_entities` (`request_id`,`result_id`,`entity_id`,`package_id`,`shortcut_id`,`user_id`,`timestamp`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final UnifiedEntityRecord entity) {
        if (entity.requestId == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.requestId);
        }
        statement.bindLong(2, entity.resultId);
        if (entity.entityId == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.entityId);
        }
        if (entity.packageId == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.packageId);
        }
        if (entity.shortcutId == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.shortcutId);
        }
        // userId is a boxed Long, unlike the other numeric fields, so this is the only numeric
        // column that these adapters can store as NULL. The entity getters turn it back into null
        // by checking isNull.
        if (entity.userId == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.userId);
        }
        // timestamp is a primitive long in the final position 7.
        statement.bindLong(7, entity.timestamp);
      }
    };
    this.__preparedStmtOfTrimImpressions = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes each row whose timestamp is not among the limit largest timestamps, so rows tied
        // with a kept timestamp survive and more than limit rows can remain. For example, with
        // timestamps 9, 7, 7, 3 and limit 2, the subquery yields 9 and 7, so both rows at 7 are
        // kept and only 3 is deleted. A limit of 0 makes the subquery empty and deletes every row.
        // A negative limit means no cap in SQLite, so nothing is deleted.
        final String _query = "DELETE FROM unified_virtual_requests WHERE timestamp NOT IN (SELECT timestamp FROM unified_virtual_requests ORDER BY timestamp DESC LIMIT ?)";
        return _query;
      }
    };
    this.__preparedStmtOfTrimSearchClicks = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same keep-the-newest rule as the statement above, applied to search_clicks. Ties at the
        // cutoff timestamp are all kept, and a limit of 0 empties the table.
        final String _query = "DELETE FROM search_clicks WHERE timestamp NOT IN (SELECT timestamp FROM search_clicks ORDER BY timestamp DESC LIMIT ?)";
        return _query;
      }
    };
    this.__preparedStmtOfTrimVirtualRequests = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same keep-the-newest rule, applied to app_clicks. It is bound and run by
        // trimVirtualRequests.
        final String _query = "DELETE FROM app_clicks WHERE timestamp NOT IN (SELECT timestamp FROM app_clicks ORDER BY timestamp DESC LIMIT ?)";
        return _query;
      }
    };
  }

  /**
   * No type converters are needed because every mapped column is a plain string, integer or
   * floating-point value. An empty list is returned.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertSearchClick(final SearchClickRecord entity) {
    // Room's check that this blocking call is not made from inside a coroutine-style suspending
    // transaction, where it could deadlock.
    __db.assertNotSuspendingTransaction();
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction in finally
    // rolls the write back. If this call runs inside an outer transaction, it nests within it.
    __db.beginTransaction();
    try {
      // Inserts a single search click. Because of OR REPLACE, a conflicting row is replaced rather
      // than raising an error.
      __insertionAdapterOfSearchClickRecord.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertVirtualRequest(final UnifiedVirtualRequestRecord entity) {
    // Same check and transaction pattern as insertSearchClick. The record goes to
    // unified_virtual_requests.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUnifiedVirtualRequestRecord.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertImpression(final AppClickRecord entity) {
    // Inserts one AppClickRecord into app_clicks through the app-click adapter, inside its own
    // transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppClickRecord.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAppClicks(final List<UnifiedImpressionRecord> entities) {
    // Every UnifiedImpressionRecord in the list goes into unified_impressions in one transaction,
    // so a throw partway through rolls back the rows already written. An empty list commits an
    // empty transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUnifiedImpressionRecord.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertEntities(final List<UnifiedEntityRecord> entities) {
    // All records in the list are written to unified_entities in one transaction, so the batch is
    // stored completely or not at all when an insert throws.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUnifiedEntity.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Runs the base implementation inside a single transaction.
  @Override
  public void saveVirtualRequest(final UnifiedVirtualRequestRecord request, final List records) {
    // If the base implementation calls insert or trim methods of this DAO, their begin and end
    // pairs nest inside this transaction. Android SQLite commits only at the outermost
    // endTransaction, and an inner end that was not marked successful makes the whole outer
    // transaction roll back.
    __db.beginTransaction();
    try {
      // records is a raw List and is passed on unchanged. Its element type is not checked here.
      super.saveVirtualRequest(request, records);
      // Marked successful only once the base method returns normally. An exception skips this
      // line, so the transaction rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Runs the base implementation inside a single transaction.
  @Override
  public void saveSearchClick(final SearchClickRecord entity) {
    __db.beginTransaction();
    try {
      // Any writes the base method makes to the database commit together when endTransaction runs,
      // or are all discarded if it throws.
      super.saveSearchClick(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Runs the base implementation inside a single transaction.
  @Override
  public void saveAppClick(final AppClickRecord entity) {
    __db.beginTransaction();
    try {
      // All of the base method's database work shares this one transaction, as in saveSearchClick.
      super.saveAppClick(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void trimSearchClicks(final int limit) {
    // Keeps the search_clicks rows that hold the limit newest timestamps. Ties and special limit
    // values behave as described at the delete SQL in the constructor.
    __db.assertNotSuspendingTransaction();
    // acquire returns the shared compiled statement, or a new one if another caller is holding it.
    // The release in finally returns it, so each acquire must be paired with a release even when
    // execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfTrimSearchClicks.acquire();
    int _argIndex = 1;
    // The limit is bound to the subquery's LIMIT before the transaction begins, at placeholder
    // position 1.
    _stmt.bindLong(_argIndex, limit);
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of deleted rows, and this method discards that
      // count.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released after the transaction ends, so it is handed back to the pool
      // whether the delete committed or rolled back.
      __preparedStmtOfTrimSearchClicks.release(_stmt);
    }
  }

  @Override
  public void trimVirtualRequests(final int limit) {
    // Binds limit to the shared statement whose SQL deletes from app_clicks, keeping only the rows
    // that hold the limit newest timestamps there.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfTrimVirtualRequests.acquire();
    int _argIndex = 1;
    // A limit of 0 deletes every app_clicks row, and a negative limit deletes none.
    _stmt.bindLong(_argIndex, limit);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfTrimVirtualRequests.release(_stmt);
    }
  }

  @Override
  public void trimImpressions(final int limit) {
    // Binds limit to the shared statement whose SQL deletes from unified_virtual_requests, keeping
    // only the rows with the limit newest timestamps.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfTrimImpressions.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, limit);
    __db.beginTransaction();
    try {
      // Runs inside its own transaction, and the statement goes back to its pool in finally, as in
      // the other trim methods.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfTrimImpressions.release(_stmt);
    }
  }

  @Override
  public List<SearchClickRecord> getSearchClicks() {
    // Reads every row of search_clicks. Without ORDER BY, SQLite promises no particular row order.
    final String _sql = "SELECT * FROM search_clicks";
    // Pooled query object declared with zero bound arguments. The release in finally returns it to
    // Room's pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The returned cursor is closed in finally, so it is freed even if mapping a row throws.
    final Cursor _cursor = AppUtils.queryCursor(__db, _statement);
    try {
      // Column positions are looked up once by name before the loop, so each row is read by index.
      // Because of SELECT *, this lookup keeps the mapping independent of the table's physical
      // column order.
      final int _cursorIndexOfSessionId = ImageUtils.getColumnIndexOrThrow(_cursor, "session_id");
      final int _cursorIndexOfTimestamp = ImageUtils.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfRequestId = ImageUtils.getColumnIndexOrThrow(_cursor, "request_id");
      final int _cursorIndexOfResultId = ImageUtils.getColumnIndexOrThrow(_cursor, "result_id");
      final int _cursorIndexOfPackageName = ImageUtils.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfEntityId = ImageUtils.getColumnIndexOrThrow(_cursor, "entity_id");
      // The list is presized to the cursor's row count. An empty table gives an empty list, never
      // null.
      final List<SearchClickRecord> _result = new ArrayList<SearchClickRecord>(_cursor.getCount());
      // Each nullable string column is checked with isNull first, so SQL NULL becomes Java null.
      // Primitive columns are read without a null check.
      while (_cursor.moveToNext()) {
        final String _tmpSessionId;
        if (_cursor.isNull(_cursorIndexOfSessionId)) {
          _tmpSessionId = null;
        } else {
          _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
        }
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final String _tmpRequestId;
        if (_cursor.isNull(_cursorIndexOfRequestId)) {
          _tmpRequestId = null;
        } else {
          _tmpRequestId = _cursor.getString(_cursorIndexOfRequestId);
        }
        final int _tmpResultId;
        _tmpResultId = _cursor.getInt(_cursorIndexOfResultId);
        final String _tmpPackageName;
        if (_cursor.isNull(_cursorIndexOfPackageName)) {
          _tmpPackageName = null;
        } else {
          _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        }
        final String _tmpEntityId;
        if (_cursor.isNull(_cursorIndexOfEntityId)) {
          _tmpEntityId = null;
        } else {
          _tmpEntityId = _cursor.getString(_cursorIndexOfEntityId);
        }
        // SearchClickRecord's constructor takes requestId before timestamp and resultId after
        // packageName, an order unlike the column list. Any change to that constructor's
        // parameters must be mirrored here and in getSearchClicksLimited.
        _result.add(new SearchClickRecord(_tmpSessionId,_tmpRequestId,_tmpTimestamp,_tmpPackageName,_tmpResultId,_tmpEntityId));
      }
      return _result;
    } finally {
      // Cursor close and query release run on both a normal return and an exception, so neither
      // leaks.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<UnifiedVirtualRequestRecord> getUnifiedVirtualRequests() {
    // Reads the whole unified_virtual_requests table in no promised order.
    final String _sql = "SELECT * FROM unified_virtual_requests";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = AppUtils.queryCursor(__db, _statement);
    try {
      final int _cursorIndexOfRequestId = ImageUtils.getColumnIndexOrThrow(_cursor, "request_id");
      final int _cursorIndexOfTimestamp = ImageUtils.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfRequestType = ImageUtils.getColumnIndexOrThrow(_cursor, "request_type");
      final int _cursorIndexOfQuery = ImageUtils.getColumnIndexOrThrow(_cursor, "query");
      final int _cursorIndexOfNormalizedQuery = ImageUtils.getColumnIndexOrThrow(_cursor, "normalized_query");
      final int _cursorIndexOfAnalyticsWindowId = ImageUtils.getColumnIndexOrThrow(_cursor, "analytics_window_id");
      final List<UnifiedVirtualRequestRecord> _result = new ArrayList<UnifiedVirtualRequestRecord>(_cursor.getCount());
      // Five string columns are null-checked one by one. timestamp is read directly as a long.
      while (_cursor.moveToNext()) {
        final String _tmpRequestId;
        if (_cursor.isNull(_cursorIndexOfRequestId)) {
          _tmpRequestId = null;
        } else {
          _tmpRequestId = _cursor.getString(_cursorIndexOfRequestId);
        }
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final String _tmpRequestType;
        if (_cursor.isNull(_cursorIndexOfRequestType)) {
          _tmpRequestType = null;
        } else {
          _tmpRequestType = _cursor.getString(_cursorIndexOfRequestType);
        }
        final String _tmpQuery;
        if (_cursor.isNull(_cursorIndexOfQuery)) {
          _tmpQuery = null;
        } else {
          _tmpQuery = _cursor.getString(_cursorIndexOfQuery);
        }
        final String _tmpNormalizedQuery;
        if (_cursor.isNull(_cursorIndexOfNormalizedQuery)) {
          _tmpNormalizedQuery = null;
        } else {
          _tmpNormalizedQuery = _cursor.getString(_cursorIndexOfNormalizedQuery);
        }
        final String _tmpAnalyticsWindowId;
        if (_cursor.isNull(_cursorIndexOfAnalyticsWindowId)) {
          _tmpAnalyticsWindowId = null;
        } else {
          _tmpAnalyticsWindowId = _cursor.getString(_cursorIndexOfAnalyticsWindowId);
        }
        // Constructor arguments follow the same order as the table's columns.
        _result.add(new UnifiedVirtualRequestRecord(_tmpRequestId,_tmpTimestamp,_tmpRequestType,_tmpQuery,_tmpNormalizedQuery,_tmpAnalyticsWindowId));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AppClickRecord> getAppClicks() {
    // Reads every app_clicks row in no promised order.
    final String _sql = "SELECT * FROM app_clicks";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = AppUtils.queryCursor(__db, _statement);
    try {
      final int _cursorIndexOfSessionId = ImageUtils.getColumnIndexOrThrow(_cursor, "session_id");
      final int _cursorIndexOfTimestamp = ImageUtils.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfRequestId = ImageUtils.getColumnIndexOrThrow(_cursor, "request_id");
      final int _cursorIndexOfPackageName = ImageUtils.getColumnIndexOrThrow(_cursor, "package_name");
      final List<AppClickRecord> _result = new ArrayList<AppClickRecord>(_cursor.getCount());
      // Three string columns are null-checked and timestamp is read as a primitive long.
      while (_cursor.moveToNext()) {
        final String _tmpSessionId;
        if (_cursor.isNull(_cursorIndexOfSessionId)) {
          _tmpSessionId = null;
        } else {
          _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
        }
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final String _tmpRequestId;
        if (_cursor.isNull(_cursorIndexOfRequestId)) {
          _tmpRequestId = null;
        } else {
          _tmpRequestId = _cursor.getString(_cursorIndexOfRequestId);
        }
        final String _tmpPackageName;
        if (_cursor.isNull(_cursorIndexOfPackageName)) {
          _tmpPackageName = null;
        } else {
          _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        }
        // AppClickRecord takes requestId before timestamp, unlike the column order session_id,
        // timestamp, request_id.
        _result.add(new AppClickRecord(_tmpSessionId,_tmpRequestId,_tmpTimestamp,_tmpPackageName));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<UnifiedImpressionRecord> getUnifiedImpressions() {
    // Reads every unified_impressions row in no promised order.
    final String _sql = "SELECT * FROM unified_impressions";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = AppUtils.queryCursor(__db, _statement);
    try {
      final int _cursorIndexOfRequestId = ImageUtils.getColumnIndexOrThrow(_cursor, "request_id");
      final int _cursorIndexOfResultId = ImageUtils.getColumnIndexOrThrow(_cursor, "result_id");
      final int _cursorIndexOfEntityId = ImageUtils.getColumnIndexOrThrow(_cursor, "entity_id");
      final int _cursorIndexOfArea = ImageUtils.getColumnIndexOrThrow(_cursor, "area");
      final int _cursorIndexOfStartTime = ImageUtils.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfDuration = ImageUtils.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfAnalyticsWindowId = ImageUtils.getColumnIndexOrThrow(_cursor, "analytics_window_id");
      final List<UnifiedImpressionRecord> _result = new ArrayList<UnifiedImpressionRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _tmpRequestId;
        if (_cursor.isNull(_cursorIndexOfRequestId)) {
          _tmpRequestId = null;
        } else {
          _tmpRequestId = _cursor.getString(_cursorIndexOfRequestId);
        }
        final int _tmpResultId;
        // result_id is read as a plain int, so no null case is handled for it.
        _tmpResultId = _cursor.getInt(_cursorIndexOfResultId);
        final String _tmpEntityId;
        if (_cursor.isNull(_cursorIndexOfEntityId)) {
          _tmpEntityId = null;
        } else {
          _tmpEntityId = _cursor.getString(_cursorIndexOfEntityId);
        }
        final float _tmpArea;
        // area is read as a float, matching the float field that bind widened to double when
        // writing it.
        _tmpArea = _cursor.getFloat(_cursorIndexOfArea);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        final String _tmpAnalyticsWindowId;
        if (_cursor.isNull(_cursorIndexOfAnalyticsWindowId)) {
          _tmpAnalyticsWindowId = null;
        } else {
          _tmpAnalyticsWindowId = _cursor.getString(_cursorIndexOfAnalyticsWindowId);
        }
        // Arguments follow the column order of the impressions table, with area, start_time and
        // duration as primitives.
        _result.add(new UnifiedImpressionRecord(_tmpRequestId,_tmpResultId,_tmpEntityId,_tmpArea,_tmpStartTime,_tmpDuration,_tmpAnalyticsWindowId));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<UnifiedEntityRecord> getUnifiedEntities() {
    // Reads every unified_entities row in no promised order.
    final String _sql = "SELECT * FROM unified_entities";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = AppUtils.queryCursor(__db, _statement);
    try {
      final int _cursorIndexOfRequestId = ImageUtils.getColumnIndexOrThrow(_cursor, "request_id");
      final int _cursorIndexOfResultId = ImageUtils.getColumnIndexOrThrow(_cursor, "result_id");
      final int _cursorIndexOfEntityId = ImageUtils.getColumnIndexOrThrow(_cursor, "entity_id");
      final int _cursorIndexOfPackageId = ImageUtils.getColumnIndexOrThrow(_cursor, "package_id");
      final int _cursorIndexOfShortcutId = ImageUtils.getColumnIndexOrThrow(_cursor, "shortcut_id");
      final int _cursorIndexOfUserId = ImageUtils.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfTimestamp = ImageUtils.getColumnIndexOrThrow(_cursor, "timestamp");
      final List<UnifiedEntityRecord> _result = new ArrayList<UnifiedEntityRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _tmpRequestId;
        if (_cursor.isNull(_cursorIndexOfRequestId)) {
          _tmpRequestId = null;
        } else {
          _tmpRequestId = _cursor.getString(_cursorIndexOfRequestId);
        }
        final int _tmpResultId;
        _tmpResultId = _cursor.getInt(_cursorIndexOfResultId);
        final String _tmpEntityId;
        if (_cursor.isNull(_cursorIndexOfEntityId)) {
          _tmpEntityId = null;
        } else {
          _tmpEntityId = _cursor.getString(_cursorIndexOfEntityId);
        }
        final String _tmpPackageId;
        if (_cursor.isNull(_cursorIndexOfPackageId)) {
          _tmpPackageId = null;
        } else {
          _tmpPackageId = _cursor.getString(_cursorIndexOfPackageId);
        }
        final String _tmpShortcutId;
        if (_cursor.isNull(_cursorIndexOfShortcutId)) {
          _tmpShortcutId = null;
        } else {
          _tmpShortcutId = _cursor.getString(_cursorIndexOfShortcutId);
        }
        // user_id is the one numeric column read as a boxed Long. isNull decides between null and
        // the stored value, mirroring the null case in the entity adapter's bind.
        final Long _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        }
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        // Arguments follow the table's column order, ending with the primitive timestamp.
        _result.add(new UnifiedEntityRecord(_tmpRequestId,_tmpResultId,_tmpEntityId,_tmpPackageId,_tmpShortcutId,_tmpUserId,_tmpTimestamp));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SearchClickRecord> getSearchClicksLimited(final int limit) {
    // Returns at most limit rows, newest timestamp first. A limit of 0 gives an empty list, and in
    // SQLite a negative limit removes the cap. Rows that share a timestamp come back in no
    // promised order, so which of them make the cut at the boundary is not fixed.
    final String _sql = "SELECT * FROM search_clicks ORDER BY timestamp DESC LIMIT ?";
    // One bound argument, at position 1, fills the LIMIT placeholder. It is bound before the query
    // runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = AppUtils.queryCursor(__db, _statement);
    try {
      final int _cursorIndexOfSessionId = ImageUtils.getColumnIndexOrThrow(_cursor, "session_id");
      final int _cursorIndexOfTimestamp = ImageUtils.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfRequestId = ImageUtils.getColumnIndexOrThrow(_cursor, "request_id");
      final int _cursorIndexOfResultId = ImageUtils.getColumnIndexOrThrow(_cursor, "result_id");
      final int _cursorIndexOfPackageName = ImageUtils.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfEntityId = ImageUtils.getColumnIndexOrThrow(_cursor, "entity_id");
      final List<SearchClickRecord> _result = new ArrayList<SearchClickRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _tmpSessionId;
        if (_cursor.isNull(_cursorIndexOfSessionId)) {
          _tmpSessionId = null;
        } else {
          _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
        }
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final String _tmpRequestId;
        if (_cursor.isNull(_cursorIndexOfRequestId)) {
          _tmpRequestId = null;
        } else {
          _tmpRequestId = _cursor.getString(_cursorIndexOfRequestId);
        }
        final int _tmpResultId;
        _tmpResultId = _cursor.getInt(_cursorIndexOfResultId);
        final String _tmpPackageName;
        if (_cursor.isNull(_cursorIndexOfPackageName)) {
          _tmpPackageName = null;
        } else {
          _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        }
        final String _tmpEntityId;
        if (_cursor.isNull(_cursorIndexOfEntityId)) {
          _tmpEntityId = null;
        } else {
          _tmpEntityId = _cursor.getString(_cursorIndexOfEntityId);
        }
        // Same constructor argument order as in getSearchClicks, which differs from the column
        // order.
        _result.add(new SearchClickRecord(_tmpSessionId,_tmpRequestId,_tmpTimestamp,_tmpPackageName,_tmpResultId,_tmpEntityId));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<UnifiedVirtualRequestRecord> getUnifiedVirtualRequestsLimited(final int limit) {
    // Newest-first slice of unified_virtual_requests, capped at limit. Ties on timestamp at the
    // cutoff are resolved in no promised order.
    final String _sql = "SELECT * FROM unified_virtual_requests ORDER BY timestamp DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // limit is bound to the single LIMIT placeholder before the cursor is opened.
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = AppUtils.queryCursor(__db, _statement);
    try {
      final int _cursorIndexOfRequestId = ImageUtils.getColumnIndexOrThrow(_cursor, "request_id");
      final int _cursorIndexOfTimestamp = ImageUtils.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfRequestType = ImageUtils.getColumnIndexOrThrow(_cursor, "request_type");
      final int _cursorIndexOfQuery = ImageUtils.getColumnIndexOrThrow(_cursor, "query");
      final int _cursorIndexOfNormalizedQuery = ImageUtils.getColumnIndexOrThrow(_cursor, "normalized_query");
      final int _cursorIndexOfAnalyticsWindowId = ImageUtils.getColumnIndexOrThrow(_cursor, "analytics_window_id");
      final List<UnifiedVirtualRequestRecord> _result = new ArrayList<UnifiedVirtualRequestRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _tmpRequestId;
        if (_cursor.isNull(_cursorIndexOfRequestId)) {
          _tmpRequestId = null;
        } else {
          _tmpRequestId = _cursor.getString(_cursorIndexOfRequestId);
        }
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final String _tmpRequestType;
        if (_cursor.isNull(_cursorIndexOfRequestType)) {
          _tmpRequestType = null;
        } else {
          _tmpRequestType = _cursor.getString(_cursorIndexOfRequestType);
        }
        final String _tmpQuery;
        if (_cursor.isNull(_cursorIndexOfQuery)) {
          _tmpQuery = null;
        } else {
          _tmpQuery = _cursor.getString(_cursorIndexOfQuery);
        }
        final String _tmpNormalizedQuery;
        if (_cursor.isNull(_cursorIndexOfNormalizedQuery)) {
          _tmpNormalizedQuery = null;
        } else {
          _tmpNormalizedQuery = _cursor.getString(_cursorIndexOfNormalizedQuery);
        }
        final String _tmpAnalyticsWindowId;
        if (_cursor.isNull(_cursorIndexOfAnalyticsWindowId)) {
          _tmpAnalyticsWindowId = null;
        } else {
          _tmpAnalyticsWindowId = _cursor.getString(_cursorIndexOfAnalyticsWindowId);
        }
        _result.add(new UnifiedVirtualRequestRecord(_tmpRequestId,_tmpTimestamp,_tmpRequestType,_tmpQuery,_tmpNormalizedQuery,_tmpAnalyticsWindowId));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AppClickRecord> getAppClicksLimited(final int limit) {
    // Newest-first slice of app_clicks, capped at limit. The row mapping matches getAppClicks.
    final String _sql = "SELECT * FROM app_clicks ORDER BY timestamp DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A limit of 0 returns an empty list, and a negative limit returns every row.
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = AppUtils.queryCursor(__db, _statement);
    try {
      final int _cursorIndexOfSessionId = ImageUtils.getColumnIndexOrThrow(_cursor, "session_id");
      final int _cursorIndexOfTimestamp = ImageUtils.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfRequestId = ImageUtils.getColumnIndexOrThrow(_cursor, "request_id");
      final int _cursorIndexOfPackageName = ImageUtils.getColumnIndexOrThrow(_cursor, "package_name");
      final List<AppClickRecord> _result = new ArrayList<AppClickRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _tmpSessionId;
        if (_cursor.isNull(_cursorIndexOfSessionId)) {
          _tmpSessionId = null;
        } else {
          _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
        }
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final String _tmpRequestId;
        if (_cursor.isNull(_cursorIndexOfRequestId)) {
          _tmpRequestId = null;
        } else {
          _tmpRequestId = _cursor.getString(_cursorIndexOfRequestId);
        }
        final String _tmpPackageName;
        if (_cursor.isNull(_cursorIndexOfPackageName)) {
          _tmpPackageName = null;
        } else {
          _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        }
        _result.add(new AppClickRecord(_tmpSessionId,_tmpRequestId,_tmpTimestamp,_tmpPackageName));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<UnifiedImpressionRecord> getUnifiedImpressionsLimited(final int limit) {
    // Sorted by start_time because unified_impressions has no timestamp column in this mapping.
    // The newest limit impressions by start time come back first.
    final String _sql = "SELECT * FROM unified_impressions ORDER BY start_time DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // limit fills the single placeholder. The mapping below matches getUnifiedImpressions.
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = AppUtils.queryCursor(__db, _statement);
    try {
      final int _cursorIndexOfRequestId = ImageUtils.getColumnIndexOrThrow(_cursor, "request_id");
      final int _cursorIndexOfResultId = ImageUtils.getColumnIndexOrThrow(_cursor, "result_id");
      final int _cursorIndexOfEntityId = ImageUtils.getColumnIndexOrThrow(_cursor, "entity_id");
      final int _cursorIndexOfArea = ImageUtils.getColumnIndexOrThrow(_cursor, "area");
      final int _cursorIndexOfStartTime = ImageUtils.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfDuration = ImageUtils.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfAnalyticsWindowId = ImageUtils.getColumnIndexOrThrow(_cursor, "analytics_window_id");
      final List<UnifiedImpressionRecord> _result = new ArrayList<UnifiedImpressionRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _tmpRequestId;
        if (_cursor.isNull(_cursorIndexOfRequestId)) {
          _tmpRequestId = null;
        } else {
          _tmpRequestId = _cursor.getString(_cursorIndexOfRequestId);
        }
        final int _tmpResultId;
        _tmpResultId = _cursor.getInt(_cursorIndexOfResultId);
        final String _tmpEntityId;
        if (_cursor.isNull(_cursorIndexOfEntityId)) {
          _tmpEntityId = null;
        } else {
          _tmpEntityId = _cursor.getString(_cursorIndexOfEntityId);
        }
        final float _tmpArea;
        _tmpArea = _cursor.getFloat(_cursorIndexOfArea);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        final String _tmpAnalyticsWindowId;
        if (_cursor.isNull(_cursorIndexOfAnalyticsWindowId)) {
          _tmpAnalyticsWindowId = null;
        } else {
          _tmpAnalyticsWindowId = _cursor.getString(_cursorIndexOfAnalyticsWindowId);
        }
        _result.add(new UnifiedImpressionRecord(_tmpRequestId,_tmpResultId,_tmpEntityId,_tmpArea,_tmpStartTime,_tmpDuration,_tmpAnalyticsWindowId));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<UnifiedEntityRecord> getUnifiedEntitiesLimited(final int limit) {
    // Newest-first slice of unified_entities by timestamp, capped at limit. user_id is restored as
    // null where it is stored as NULL.
    final String _sql = "SELECT * FROM unified_entities ORDER BY timestamp DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // limit is bound at position 1 before the query runs, and the cursor and query are freed in
    // finally as in the other getters.
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = AppUtils.queryCursor(__db, _statement);
    try {
      final int _cursorIndexOfRequestId = ImageUtils.getColumnIndexOrThrow(_cursor, "request_id");
      final int _cursorIndexOfResultId = ImageUtils.getColumnIndexOrThrow(_cursor, "result_id");
      final int _cursorIndexOfEntityId = ImageUtils.getColumnIndexOrThrow(_cursor, "entity_id");
      final int _cursorIndexOfPackageId = ImageUtils.getColumnIndexOrThrow(_cursor, "package_id");
      final int _cursorIndexOfShortcutId = ImageUtils.getColumnIndexOrThrow(_cursor, "shortcut_id");
      final int _cursorIndexOfUserId = ImageUtils.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfTimestamp = ImageUtils.getColumnIndexOrThrow(_cursor, "timestamp");
      final List<UnifiedEntityRecord> _result = new ArrayList<UnifiedEntityRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _tmpRequestId;
        if (_cursor.isNull(_cursorIndexOfRequestId)) {
          _tmpRequestId = null;
        } else {
          _tmpRequestId = _cursor.getString(_cursorIndexOfRequestId);
        }
        final int _tmpResultId;
        _tmpResultId = _cursor.getInt(_cursorIndexOfResultId);
        final String _tmpEntityId;
        if (_cursor.isNull(_cursorIndexOfEntityId)) {
          _tmpEntityId = null;
        } else {
          _tmpEntityId = _cursor.getString(_cursorIndexOfEntityId);
        }
        final String _tmpPackageId;
        if (_cursor.isNull(_cursorIndexOfPackageId)) {
          _tmpPackageId = null;
        } else {
          _tmpPackageId = _cursor.getString(_cursorIndexOfPackageId);
        }
        final String _tmpShortcutId;
        if (_cursor.isNull(_cursorIndexOfShortcutId)) {
          _tmpShortcutId = null;
        } else {
          _tmpShortcutId = _cursor.getString(_cursorIndexOfShortcutId);
        }
        final Long _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        }
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.add(new UnifiedEntityRecord(_tmpRequestId,_tmpResultId,_tmpEntityId,_tmpPackageId,_tmpShortcutId,_tmpUserId,_tmpTimestamp));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
