/*
 * Stores and reads click records in the SQLite table intent_items through Room's connection API.
 * Each record is keyed by query text, uniqueId, source and intentFrom, and also carries a click
 * count, an update time and gid/gil scores. Each public method hands a callback to
 * AppUtils.executeTransaction: writes pass the flag pair false, true and reads pass true, false.
 * The static *Tx methods and the lambdas route a connection to private workers, and those workers
 * bind parameters, step the statement and map the rows. For queries with an IN list, the SQL is
 * built at call time and its placeholder count is passed along so the worker can place the
 * trailing parameters after the list.
 */
package com.mi.appfinder.ui.globalsearch.searchPage.sort.db.dao;

import app.dispatch2.StringFormatter;

import app.search.util.AppSearchUtils;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.RoomDatabase;

import app.dispatch2.AppUtils;
import app.imagesearch.DispatchLambda;
import app.search.util.CommonUtils;
import app.settings.DbQueryAction;
import com.mi.ai.search.business.answers.ResultCallbackImpl;
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.bean.IntentItemBean;
import com.mi.appfinder.ui.globalsearch.searchPage.sort.score.intent.GlobalIntentItemBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class IntentItemDao_Impl implements IntentItemDao {
  // Database that every transaction runs against; it is supplied once through the constructor.
  private final RoomDatabase __db;

  // Writer for whole rows; it is used by both the list and the single-item insertOrUpdate paths.
  private final androidx.room.EntityInsertAdapter<IntentItemBean> __insertAdapterOfIntentItemBean;

  // Deleter that matches on uniqueId, query and intentFrom only, so rows that differ just in
  // source are removed together.
  private final EntityDeleteOrUpdateAdapter<IntentItemBean> __deleteAdapterOfIntentItemBean;

  public IntentItemDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE makes a row that conflicts with a table constraint replace the stored one
    // instead of failing, which lets insertOrUpdate serve as both insert and update.
    this.__insertAdapterOfIntentItemBean = new androidx.room.EntityInsertAdapter<IntentItemBean>() {
      @Override
      @NonNull
      public String createQuery() {
        // The nine column positions here must stay in the same order as the bind calls below; the
        // column intentFrom is filled from the field named from.
        return "INSERT OR REPLACE INTO `intent_items` (`query`,`uniqueId`,`source`,`clickCount`,`lastUpdateTime`,`intentType`,`intentFrom`,`gid`,`gil`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final androidx.sqlite.SQLiteStatement statement,
          final IntentItemBean entity) {
        // String fields can be null and are bound as SQL NULL; the numeric fields are primitives
        // and are bound directly.
        if (entity.query == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.query);
        }
        if (entity.uniqueId == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.uniqueId);
        }
        if (entity.source == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.source);
        }
        statement.bindLong(4, entity.clickCount);
        statement.bindLong(5, entity.lastUpdateTime);
        statement.bindLong(6, entity.intentType);
        statement.bindLong(7, entity.from);
        statement.bindDouble(8, entity.gid);
        statement.bindDouble(9, entity.gil);
      }
    };
    this.__deleteAdapterOfIntentItemBean = new EntityDeleteOrUpdateAdapter<IntentItemBean>() {
      @Override
      @NonNull
      public String createQuery() {
        // In SQL, = NULL never matches, so a bean whose uniqueId or query is null deletes nothing.
        return "DELETE FROM `intent_items` WHERE `uniqueId` = ? AND `query` = ? AND `intentFrom` = ?";
      }

      @Override
      public void bind(@NonNull final androidx.sqlite.SQLiteStatement statement, final IntentItemBean entity) {
        if (entity.uniqueId == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.uniqueId);
        }
        if (entity.query == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.query);
        }
        // Position 3 is intentFrom, filled from the bean's from field, matching the WHERE order
        // above.
        statement.bindLong(3, entity.from);
      }
    };
  }

  @Override
  public void insertOrUpdate(final List<IntentItemBean> intentItemList) {
    // The whole list goes to one executeTransaction call with the write flags, so all items are
    // inserted on the same connection in a single adapter call.
    AppUtils.executeTransaction(__db, false, true, new DispatchLambda(3, this, intentItemList));
  }

  @Override
  public void insertOrUpdate(final IntentItemBean intentItemBean) {
    AppUtils.executeTransaction(__db, false, true, new IntentItemAction(this, intentItemBean, 1));
  }

  @Override
  public void delete(final IntentItemBean intentItemBean) {
    AppUtils.executeTransaction(__db, false, true, new IntentItemAction(this, intentItemBean, 0));
  }

  @Override
  public void deleteExpired(final long earlyTime) {
    // Removes rows whose lastUpdateTime is strictly lower than earlyTime; for example, with
    // earlyTime 1000, a row at 999 goes and a row at 1000 stays.
    AppUtils.executeTransaction(__db, false, true, new LongArgAction(earlyTime, 0));
  }

  @Override
  public IntentItemBean queryItem(final String action, final String function, final String domain,
      final int from) {
    // Parameters map to columns as action to query, function to uniqueId, domain to source and
    // from to intentFrom; the result is null when no row matches.
    return (IntentItemBean) AppUtils.executeTransaction(__db, true, false, transaction -> queryItemRow(action, function, domain, from, transaction));
  }

  @Override
  public int queryClickCountBySource(final String domain, final int from) {
    // The boxed Integer is unboxed into the int return value, so a null result here would throw a
    // NullPointerException.
    return (Integer) AppUtils.executeTransaction(__db, true, false, new DbQueryAction(domain, from, 1));
  }

  @Override
  public int queryLinkClickCount(final List<String> action, final String domain, final int from) {
    final StringBuilder _stringBuilder = StringFormatter.startBuilder("SELECT SUM(clickCount) as totalClicks FROM intent_items WHERE `query` IN (");
    // A null list still gets one placeholder, which the worker binds to NULL; the worker assumes
    // exactly _inputSize placeholders were appended. For example, three actions give IN (?,?,?),
    // with source at 4 and intentFrom at 5.
    final int _inputSize = action == null ? 1 : action.size();
    AppSearchUtils.appendPlaceholders(_inputSize, _stringBuilder);
    _stringBuilder.append(")").append(" and source").append(" = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and intentFrom").append(" = ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    // The SQL string and _inputSize are built here, outside the transaction, and are passed
    // unchanged so that the bind positions match the text.
    return (Integer) AppUtils.executeTransaction(__db, true, false, new IntentItemQueryAction(_sql, action, _inputSize, domain, from, 0));
  }

  @Override
  public List<IntentItemBean> queryItem(final List<String> action, final String function,
      final String domain, final int from) {
    final StringBuilder _stringBuilder = StringFormatter.startBuilder("SELECT * FROM intent_items WHERE `query` IN (");
    // After the list come uniqueId, source and intentFrom; with two actions, for example, these
    // bind at positions 3, 4 and 5.
    final int _inputSize = action == null ? 1 : action.size();
    AppSearchUtils.appendPlaceholders(_inputSize, _stringBuilder);
    _stringBuilder.append(")").append(" AND uniqueId").append(" = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND source").append(" = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and intentFrom").append(" = ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    return (List<IntentItemBean>) AppUtils.executeTransaction(__db, true, false, transaction -> queryItemRows(_sql, action, _inputSize, function, domain, from, transaction));
  }

  @Override
  public GlobalIntentItemBean getGidGil(final String query, final String uniqueId,
      final String source) {
    // The intentFrom filter is fixed at 1 inside the SQL, so this lookup takes no from argument;
    // it returns null when no row matches.
    return (GlobalIntentItemBean) AppUtils.executeTransaction(__db, true, false, new ResultCallbackImpl(query, uniqueId, source, 1));
  }

  @Override
  public List<IntentItemDao.IdCount> queryClickCountsMap(final List<String> uniqueIds,
      final String source, final int from) {
    final StringBuilder _stringBuilder = StringFormatter.startBuilder("SELECT uniqueId, clickCount FROM intent_items WHERE uniqueId IN (");
    // The result is a list with one IdCount per matching row, and the query column is not
    // filtered. A uniqueId stored under several query values therefore appears once per stored
    // row.
    final int _inputSize = uniqueIds == null ? 1 : uniqueIds.size();
    AppSearchUtils.appendPlaceholders(_inputSize, _stringBuilder);
    _stringBuilder.append(")").append(" and source").append(" = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and intentFrom").append(" = ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    return (List<IntentItemDao.IdCount>) AppUtils.executeTransaction(__db, true, false, new IntentItemQueryAction(_sql, uniqueIds, _inputSize, source, from, 1));
  }

  // Entry points invoked by the transaction callback classes.
  public static Object insertItemsTx(final IntentItemDao_Impl destination,
      final List<IntentItemBean> intentItemList, final androidx.sqlite.SQLiteConnection _connection) {
    // The insert entry points return null so they fit a callback whose result is an Object.
    destination.insertItems(intentItemList, _connection);
    return null;
  }

  public static Object insertItemTx(final IntentItemDao_Impl destination,
      final IntentItemBean intentItemBean, final androidx.sqlite.SQLiteConnection _connection) {
    destination.insertItem(intentItemBean, _connection);
    return null;
  }

  public static Object deleteItemTx(final IntentItemDao_Impl destination,
      final IntentItemBean intentItemBean, final androidx.sqlite.SQLiteConnection _connection) {
    destination.deleteItem(intentItemBean, _connection);
    return null;
  }

  public static Integer queryClickCountBySourceTx(final String domain, final int from,
      final androidx.sqlite.SQLiteConnection _connection) {
    // The read entry points need no DAO instance because their workers prepare raw SQL on the
    // connection they are given.
    return queryClickCountBySourceRow(domain, from, _connection);
  }

  public static GlobalIntentItemBean getGidGilTx(final String query, final String uniqueId,
      final String source, final androidx.sqlite.SQLiteConnection _connection) {
    return getGidGilRow(query, uniqueId, source, _connection);
  }

  public static List queryClickCountsMapTx(final String _sql, final List uniqueIds,
      final int _inputSize, final String source, final int from,
      final androidx.sqlite.SQLiteConnection _connection) {
    return queryClickCountsMapRows(_sql, uniqueIds, _inputSize, source, from, _connection);
  }

  public static Object deleteExpiredTx(final long earlyTime,
      final androidx.sqlite.SQLiteConnection _connection) {
    return deleteExpiredRows(earlyTime, _connection);
  }

  public static Integer queryLinkClickCountTx(final String _sql, final List action,
      final int _inputSize, final String domain, final int from,
      final androidx.sqlite.SQLiteConnection _connection) {
    return queryLinkClickCountRow(_sql, action, _inputSize, domain, from, _connection);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed: every column maps to text, an integer or a double.
    return Collections.emptyList();
  }

  private Object insertItems(final List<IntentItemBean> intentItemList,
      final androidx.sqlite.SQLiteConnection _connection) {
    // Insert and delete go through the instance's adapters, which is why their static entry points
    // receive the DAO as destination.
    this.__insertAdapterOfIntentItemBean.insert(_connection, intentItemList);
    return null;
  }

  private Object insertItem(final IntentItemBean intentItemBean,
      final androidx.sqlite.SQLiteConnection _connection) {
    this.__insertAdapterOfIntentItemBean.insert(_connection, intentItemBean);
    return null;
  }

  private Object deleteItem(final IntentItemBean intentItemBean,
      final androidx.sqlite.SQLiteConnection _connection) {
    this.__deleteAdapterOfIntentItemBean.handle(_connection, intentItemBean);
    return null;
  }

  private static Object deleteExpiredRows(final long earlyTime,
      final androidx.sqlite.SQLiteConnection _connection) {
    // Each worker prepares its statement and closes it in finally, so the statement is released
    // even if a bind or step throws.
    final String _sql = "DELETE FROM intent_items WHERE lastUpdateTime < ?";
    final androidx.sqlite.SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, earlyTime);
      // A single step runs the DELETE; it produces no rows to read.
      _stmt.step();
      return null;
    } finally {
      _stmt.close();
    }
  }

  private static IntentItemBean queryItemRow(final String action, final String function,
      final String domain, final int from, final androidx.sqlite.SQLiteConnection _connection) {
    // LIMIT 1 keeps only the first matching row; when several rows match, the SQL sets no order
    // for which one is returned.
    final String _sql = "SELECT * FROM intent_items WHERE `query` = ? AND uniqueId = ? and source = ? and intentFrom = ? limit 1";
    final androidx.sqlite.SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      int _argIndex = 1;
      if (action == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, action);
      }
      _argIndex = 2;
      if (function == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, function);
      }
      _argIndex = 3;
      if (domain == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, domain);
      }
      _argIndex = 4;
      _stmt.bindLong(_argIndex, from);
      // Indexes are resolved by column name because SELECT * returns columns in table order, not
      // in the order of the entity fields.
      final int _cursorIndexOfQuery = CommonUtils.getColumnIndexOrThrow(_stmt, "query");
      final int _cursorIndexOfUniqueId = CommonUtils.getColumnIndexOrThrow(_stmt, "uniqueId");
      final int _cursorIndexOfSource = CommonUtils.getColumnIndexOrThrow(_stmt, "source");
      final int _cursorIndexOfClickCount = CommonUtils.getColumnIndexOrThrow(_stmt, "clickCount");
      final int _cursorIndexOfLastUpdateTime = CommonUtils.getColumnIndexOrThrow(_stmt, "lastUpdateTime");
      final int _cursorIndexOfIntentType = CommonUtils.getColumnIndexOrThrow(_stmt, "intentType");
      final int _cursorIndexOfFrom = CommonUtils.getColumnIndexOrThrow(_stmt, "intentFrom");
      final int _cursorIndexOfGid = CommonUtils.getColumnIndexOrThrow(_stmt, "gid");
      final int _cursorIndexOfGil = CommonUtils.getColumnIndexOrThrow(_stmt, "gil");
      final IntentItemBean _result;
      // A false step means no row matched, which produces the null result.
      if (_stmt.step()) {
        _result = new IntentItemBean();
        if (_stmt.isNull(_cursorIndexOfQuery)) {
          _result.query = null;
        } else {
          _result.query = _stmt.getText(_cursorIndexOfQuery);
        }
        if (_stmt.isNull(_cursorIndexOfUniqueId)) {
          _result.uniqueId = null;
        } else {
          _result.uniqueId = _stmt.getText(_cursorIndexOfUniqueId);
        }
        if (_stmt.isNull(_cursorIndexOfSource)) {
          _result.source = null;
        } else {
          _result.source = _stmt.getText(_cursorIndexOfSource);
        }
        // Integer columns are read as long and cast to int; values above Integer.MAX_VALUE wrap,
        // for example 2147483648 becomes -2147483648.
        _result.clickCount = (int) (_stmt.getLong(_cursorIndexOfClickCount));
        _result.lastUpdateTime = _stmt.getLong(_cursorIndexOfLastUpdateTime);
        _result.intentType = (int) (_stmt.getLong(_cursorIndexOfIntentType));
        _result.from = (int) (_stmt.getLong(_cursorIndexOfFrom));
        _result.gid = _stmt.getDouble(_cursorIndexOfGid);
        _result.gil = _stmt.getDouble(_cursorIndexOfGil);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  private static List queryItemRows(final String _sql, final List action, final int _inputSize,
      final String function, final String domain, final int from,
      final androidx.sqlite.SQLiteConnection _connection) {
    final androidx.sqlite.SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      int _argIndex = 1;
      if (action == null) {
        _stmt.bindNull(_argIndex);
      } else {
        // List elements bind from position 1 in list order; a null element binds NULL, which no
        // row matches inside IN.
        for (String _item : (List<String>) action) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
      }
      // The position is reset from _inputSize rather than taken from the loop's end. For a null
      // list the loop never runs, yet position 2 is still correct because _inputSize was counted
      // as 1.
      _argIndex = 1 + _inputSize;
      if (function == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, function);
      }
      _argIndex = 2 + _inputSize;
      if (domain == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, domain);
      }
      _argIndex = 3 + _inputSize;
      _stmt.bindLong(_argIndex, from);
      final int _cursorIndexOfQuery = CommonUtils.getColumnIndexOrThrow(_stmt, "query");

      final int _cursorIndexOfUniqueId = CommonUtils.getColumnIndexOrThrow(_stmt, "uniqueId");

      final int _cursorIndexOfSource = CommonUtils.getColumnIndexOrThrow(_stmt, "source");
      final int _cursorIndexOfClickCount = CommonUtils.getColumnIndexOrThrow(_stmt, "clickCount");
      final int _cursorIndexOfLastUpdateTime = CommonUtils.getColumnIndexOrThrow(_stmt, "lastUpdateTime");
      final int _cursorIndexOfIntentType = CommonUtils.getColumnIndexOrThrow(_stmt, "intentType");
      final int _cursorIndexOfFrom = CommonUtils.getColumnIndexOrThrow(_stmt, "intentFrom");
      final int _cursorIndexOfGid = CommonUtils.getColumnIndexOrThrow(_stmt, "gid");
      final int _cursorIndexOfGil = CommonUtils.getColumnIndexOrThrow(_stmt, "gil");
      // Every matching row becomes one bean, and an empty list is returned when nothing matches.
      final List<IntentItemBean> _result = new ArrayList<IntentItemBean>();
      while (_stmt.step()) {
        final IntentItemBean _item_1;
        _item_1 = new IntentItemBean();
        if (_stmt.isNull(_cursorIndexOfQuery)) {
          _item_1.query = null;
        } else {
          _item_1.query = _stmt.getText(_cursorIndexOfQuery);
        }
        if (_stmt.isNull(_cursorIndexOfUniqueId)) {
          _item_1.uniqueId = null;
        } else {
          _item_1.uniqueId = _stmt.getText(_cursorIndexOfUniqueId);
        }
        if (_stmt.isNull(_cursorIndexOfSource)) {
          _item_1.source = null;
        } else {
          _item_1.source = _stmt.getText(_cursorIndexOfSource);
        }
        _item_1.clickCount = (int) (_stmt.getLong(_cursorIndexOfClickCount));
        _item_1.lastUpdateTime = _stmt.getLong(_cursorIndexOfLastUpdateTime);
        _item_1.intentType = (int) (_stmt.getLong(_cursorIndexOfIntentType));
        _item_1.from = (int) (_stmt.getLong(_cursorIndexOfFrom));
        _item_1.gid = _stmt.getDouble(_cursorIndexOfGid);
        _item_1.gil = _stmt.getDouble(_cursorIndexOfGil);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  private static GlobalIntentItemBean getGidGilRow(final String query,
      final String uniqueId, final String source, final androidx.sqlite.SQLiteConnection _connection) {
    // Only gid and gil are selected, so they are read by position 0 and 1 instead of by name.
    final String _sql = "SELECT gid, gil FROM intent_items WHERE `query` = ? AND uniqueId = ? AND source = ? AND intentFrom = 1";
    final androidx.sqlite.SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      int _argIndex = 1;
      if (query == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, query);
      }
      _argIndex = 2;
      if (uniqueId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, uniqueId);
      }
      _argIndex = 3;
      if (source == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, source);
      }
      final GlobalIntentItemBean _result;
      if (_stmt.step()) {
        final double _tmpGid;
        // Only the first matching row is read; any further matches are ignored.
        _tmpGid = _stmt.getDouble(0);
        final double _tmpGil;
        _tmpGil = _stmt.getDouble(1);
        _result = new GlobalIntentItemBean(_tmpGid, _tmpGil);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  private static List queryClickCountsMapRows(final String _sql, final List uniqueIds,
      final int _inputSize, final String source, final int from,
      final androidx.sqlite.SQLiteConnection _connection) {
    final androidx.sqlite.SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      int _argIndex = 1;
      if (uniqueIds == null) {
        _stmt.bindNull(_argIndex);
      } else {
        for (String _item : (List<String>) uniqueIds) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
      }
      // Source binds right after the uniqueId list and intentFrom after it; with four ids, for
      // example, these are positions 5 and 6.
      _argIndex = 1 + _inputSize;
      if (source == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, source);
      }
      _argIndex = 2 + _inputSize;
      _stmt.bindLong(_argIndex, from);
      // These fixed indexes follow the SELECT uniqueId, clickCount column order in the SQL built
      // by queryClickCountsMap.
      final int _cursorIndexOfUniqueId = 0;
      final int _cursorIndexOfClickCount = 1;
      final List<IntentItemDao.IdCount> _result = new ArrayList<IntentItemDao.IdCount>();
      while (_stmt.step()) {
        final IntentItemDao.IdCount _item_1;
        _item_1 = new IntentItemDao.IdCount();
        if (_stmt.isNull(_cursorIndexOfUniqueId)) {
          _item_1.uniqueId = null;
        } else {
          _item_1.uniqueId = _stmt.getText(_cursorIndexOfUniqueId);
        }
        _item_1.clickCount = (int) (_stmt.getLong(_cursorIndexOfClickCount));
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  private static Integer queryClickCountBySourceRow(final String domain, final int from,
      final androidx.sqlite.SQLiteConnection _connection) {
    // The total covers every query and uniqueId under one source and intentFrom pair.
    final String _sql = "SELECT SUM(clickCount) as totalClicks FROM intent_items WHERE source = ? and intentFrom = ?";
    final androidx.sqlite.SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      int _argIndex = 1;
      if (domain == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, domain);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, from);
      final Integer _result;
      // An aggregate query yields one row. When no rows match, SUM is SQL NULL, and the value then
      // comes from getLong reading that NULL.
      if (_stmt.step()) {
        _result = (int) (_stmt.getLong(0));
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  private static Integer queryLinkClickCountRow(final String _sql, final List action,
      final int _inputSize, final String domain, final int from,
      final androidx.sqlite.SQLiteConnection _connection) {
    // Runs the SQL built by queryLinkClickCount, so the bind layout here must match the
    // placeholders appended there.
    final androidx.sqlite.SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      int _argIndex = 1;
      if (action == null) {
        _stmt.bindNull(_argIndex);
      } else {
        for (String _item : (List<String>) action) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
      }
      // The domain binds right after the query list, and intentFrom follows it at 2 + _inputSize.
      _argIndex = 1 + _inputSize;
      if (domain == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, domain);
      }
      _argIndex = 2 + _inputSize;
      _stmt.bindLong(_argIndex, from);
      final Integer _result;
      if (_stmt.step()) {
        // The summed long is narrowed to int by the cast, with the same wrap above
        // Integer.MAX_VALUE as the per-row click counts.
        _result = (int) (_stmt.getLong(0));
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }
}
