/*
 * Reads and writes the search_items table, whose rows hold click and exposure counters, two
 * timestamps and a hot score, matched by uniqueId and source. Each overridden DAO method passes
 * the shared RoomDatabase and an operation object to AppUtils.executeTransaction. Queries pass the
 * flags true, false and writes pass false, true. Operation objects such as SearchItemListAction
 * call back into a static *Work method here with a SQLiteConnection. That method forwards to a do*
 * method, which prepares, binds, steps and closes the statement. Bean writes go through three Room
 * entity adapters built once in the constructor, while aggregate reads, expiry and clearing use
 * hand-written SQL.
 */
package com.mi.appfinder.ui.globalsearch.searchPage.sort.db.dao;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;

import app.async.DispatchFunction;
import app.dispatch2.AppUtils;
import app.search.util.CommonUtils;

import com.mi.appfinder.strategy.local.recall.vocabulay.db.DaoCallbackDispatcher;
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.bean.SearchItemBean;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SearchItemDao_Impl implements SearchItemDao {
  // Every overridden DAO method passes this handle to AppUtils.executeTransaction together with
  // its operation object.
  private final RoomDatabase __db;

  // Upserts whole beans. INSERT OR REPLACE replaces a row that clashes on a key or unique
  // constraint instead of failing. Both insertOrUpdate overloads use this adapter.
  private final EntityInsertAdapter __insertAdapterOfSearchItemBean;

  // Deletes by the pair uniqueId and source; only deleteSearchItems uses it, through
  // handleMultiple.
  private final EntityDeleteOrUpdateAdapter __deleteAdapterOfSearchItemBean;

  // Rewrites all eight columns of the row matched by the bean's own uniqueId and source; only
  // update(item) uses it.
  private final EntityDeleteOrUpdateAdapter __updateAdapterOfSearchItemBean;

  public SearchItemDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Each adapter is built once per DAO and reused for every write, pairing fixed SQL with a bind
    // step that fills its placeholders from a SearchItemBean.
    this.__insertAdapterOfSearchItemBean = new EntityInsertAdapter<SearchItemBean>() {
      @Override
      @NonNull
      public String createQuery() {
        return "INSERT OR REPLACE INTO `search_items` (`uniqueId`,`source`,`clickCount`,`clickQueryCount`,`exposureCount`,`exposureTime`,`clickTime`,`hotScore`) VALUES (?,?,?,?,?,?,?,?)";
      }

      // Placeholders follow the INSERT column list: 1 is uniqueId, 2 is source, 3 to 7 are the
      // counts and times bound as longs, and 8 is hotScore. The two strings may be null, so a null
      // goes through bindNull instead of bindText.
      @Override
      public void bind(@NonNull final SQLiteStatement statement,
          final SearchItemBean entity) {
        if (entity.unique == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.unique);
        }
        if (entity.source == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.source);
        }
        statement.bindLong(3, entity.clickCount);
        statement.bindLong(4, entity.clickQueryCount);
        statement.bindLong(5, entity.exposureCount);
        statement.bindLong(6, entity.exposureTime);
        statement.bindLong(7, entity.clickTime);
        statement.bindDouble(8, entity.hotScore);
      }
    };
    this.__deleteAdapterOfSearchItemBean = new EntityDeleteOrUpdateAdapter<SearchItemBean>() {
      @Override
      @NonNull
      public String createQuery() {
        // A null uniqueId or source is bound as NULL, and NULL = NULL is not true in SQL, so such
        // a bean deletes no row.
        return "DELETE FROM `search_items` WHERE `uniqueId` = ? AND `source` = ?";
      }

      @Override
      public void bind(@NonNull final SQLiteStatement statement,
          final SearchItemBean entity) {
        if (entity.unique == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.unique);
        }
        if (entity.source == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.source);
        }
      }
    };
    this.__updateAdapterOfSearchItemBean = new EntityDeleteOrUpdateAdapter<SearchItemBean>() {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE OR ABORT `search_items` SET `uniqueId` = ?,`source` = ?,`clickCount` = ?,`clickQueryCount` = ?,`exposureCount` = ?,`exposureTime` = ?,`clickTime` = ?,`hotScore` = ? WHERE `uniqueId` = ? AND `source` = ?";
      }

      // Parameters 1 to 8 fill the SET list in the same order as the insert.
      @Override
      public void bind(@NonNull final SQLiteStatement statement,
          final SearchItemBean entity) {
        if (entity.unique == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.unique);
        }
        if (entity.source == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.source);
        }
        statement.bindLong(3, entity.clickCount);
        statement.bindLong(4, entity.clickQueryCount);
        statement.bindLong(5, entity.exposureCount);
        statement.bindLong(6, entity.exposureTime);
        statement.bindLong(7, entity.clickTime);
        statement.bindDouble(8, entity.hotScore);
        // Parameters 9 and 10 repeat 1 and 2 for the WHERE clause, so the key columns are written
        // back unchanged. A bean whose key matches no row updates nothing, and OR ABORT stops the
        // statement if the new values break a constraint.
        if (entity.unique == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.unique);
        }
        if (entity.source == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.source);
        }
      }
    };
  }

  @Override
  public void insertOrUpdate(final List<SearchItemBean> list) {
    // Variant 0 of SearchItemListAction leads to insertOrUpdateListWork and then
    // doInsertOrUpdateList, which upserts each bean in the list.
    AppUtils.executeTransaction(__db, false, true, new SearchItemListAction(this, list, 0));
  }

  @Override
  public void deleteSearchItems(final List<SearchItemBean> list) {
    // Variant 1 leads to deleteSearchItemsWork and the keyed delete adapter.
    AppUtils.executeTransaction(__db, false, true, new SearchItemListAction(this, list, 1));
  }

  @Override
  public void insertOrUpdate(final SearchItemBean item) {
    // Variant 0 of SearchItemBeanAction leads to insertOrUpdateBeanWork and the INSERT OR REPLACE
    // adapter.
    AppUtils.executeTransaction(__db, false, true, new SearchItemBeanAction(this, item, 0));
  }

  @Override
  public void update(final SearchItemBean item) {
    // Variant 1 leads to updateWork and the UPDATE OR ABORT adapter.
    AppUtils.executeTransaction(__db, false, true, new SearchItemBeanAction(this, item, 1));
  }

  @Override
  public SearchItemDao.SumOfClickCounts querySUMClickCountByType(final String source) {
    // The operation's return value is cast to SumOfClickCounts here, so a different result type
    // would fail with ClassCastException at this line.
    return (SearchItemDao.SumOfClickCounts) AppUtils.executeTransaction(__db, true, false, new DaoCallbackDispatcher(source, null, 4));
  }

  @Override
  public SearchItemDao.SumOfExposureCounts querySUMExposureCountByType(final String source) {
    return (SearchItemDao.SumOfExposureCounts) AppUtils.executeTransaction(__db, true, false, new DaoCallbackDispatcher(source, null, 5));
  }

  @Override
  public SearchItemDao.SumOfExposureCounts queryAllSUMExposureCount() {
    // Table-wide exposure total, not filtered by source.
    return (SearchItemDao.SumOfExposureCounts) AppUtils.executeTransaction(__db, true, false, new DispatchFunction(18));
  }

  @Override
  public SearchItemDao.SumOfClickCounts queryAllSUMClickCount() {
    return (SearchItemDao.SumOfClickCounts) AppUtils.executeTransaction(__db, true, false, new DispatchFunction(19));
  }

  @Override
  public List<SearchItemBean> getAllSearchItems() {
    return (List) AppUtils.executeTransaction(__db, true, false, new DispatchFunction(20));
  }

  @Override
  public SearchItemBean queryItem(final String uniqueId, final String source) {
    return (SearchItemBean) AppUtils.executeTransaction(__db, true, false,
        new DaoCallbackDispatcher(uniqueId, source, 3));
  }

  @Override
  public void deleteExpired(final long currentTimeCount) {
    // Variant 2 falls to the default branch of LongArgAction, which calls deleteExpiredWork here
    // with currentTimeCount.
    AppUtils.executeTransaction(__db, false, true, new LongArgAction(currentTimeCount, 2));
  }

  @Override
  public void clearDB() {
    AppUtils.executeTransaction(__db, false, true, new DispatchFunction(17));
  }

  // Returns an empty list because this DAO requires no type converter classes.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Entry points run by the operation objects handed to executeTransaction.

  public static SearchItemBean queryItemWork(String uniqueId, String source, SQLiteConnection _connection) {
    return doQueryItem(uniqueId, source, _connection);
  }

  // These static bridges take the DAO instance as an argument, so the separate action classes can
  // reach the private instance do* methods that own the adapters.
  public static Object insertOrUpdateListWork(SearchItemDao_Impl impl, List list, SQLiteConnection _connection) {
    return impl.doInsertOrUpdateList(list, _connection);
  }

  public static Object deleteExpiredWork(long currentTimeCount, SQLiteConnection _connection) {
    return doDeleteExpired(currentTimeCount, _connection);
  }

  public static SearchItemDao.SumOfExposureCounts querySUMExposureCountByTypeWork(String source,
      SQLiteConnection _connection) {
    return doQuerySUMExposureCountByType(source, _connection);
  }

  public static SearchItemDao.SumOfExposureCounts queryAllSUMExposureCountWork(SQLiteConnection _connection)
      throws Exception {
    return doQueryAllSUMExposureCount(_connection);
  }

  public static SearchItemDao.SumOfClickCounts queryAllSUMClickCountWork(SQLiteConnection _connection)
      throws Exception {
    return doQueryAllSUMClickCount(_connection);
  }

  public static Object deleteSearchItemsWork(SearchItemDao_Impl impl, List list, SQLiteConnection _connection) {
    return impl.doDeleteSearchItems(list, _connection);
  }

  public static Object insertOrUpdateBeanWork(SearchItemDao_Impl impl, SearchItemBean item,
      SQLiteConnection _connection) {
    return impl.doInsertOrUpdate(item, _connection);
  }

  public static Object updateWork(SearchItemDao_Impl impl, SearchItemBean item, SQLiteConnection _connection) {
    return impl.doUpdate(item, _connection);
  }

  public static SearchItemDao.SumOfClickCounts querySUMClickCountByTypeWork(String source,
      SQLiteConnection _connection) {
    return doQuerySUMClickCountByType(source, _connection);
  }

  // clearDBWork, getAllSearchItemsWork and the two table-wide sum bridges declare throws
  // Exception. The single-item and expiry paths instead rethrow through sneakyThrow without a
  // throws clause.
  public static Object clearDBWork(SQLiteConnection _connection) throws Exception {
    return doClearDB(_connection);
  }

  public static List getAllSearchItemsWork(SQLiteConnection _connection) throws Exception {
    return doGetAllSearchItems(_connection);
  }

  private static Object doClearDB(final SQLiteConnection _connection) throws Exception {
    // Removes every row of search_items in one statement. The finally block closes the statement
    // even if step() throws, and the method returns null only to satisfy the callback's return
    // type.
    final String _sql = "DELETE FROM search_items";
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      _stmt.step();
    } finally {
      _stmt.close();
    }
    return null;
  }

  // Deletes a row if either of its timestamps is older than currentTimeCount. Example with a
  // cutoff of 1000: a row with clickTime 1500 and exposureTime 900 is deleted, because one side is
  // older. Only rows with both times at 1000 or more stay.
  private static Object doDeleteExpired(final long currentTimeCount, final SQLiteConnection _connection) {
    try {
      final String _sql = "DELETE FROM search_items WHERE clickTime < ? OR exposureTime < ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, currentTimeCount);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, currentTimeCount);
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private Object doDeleteSearchItems(final List list, final SQLiteConnection _connection) {
    // handleMultiple runs the keyed DELETE once for each bean in the list, so an empty list
    // deletes nothing.
    __deleteAdapterOfSearchItemBean.handleMultiple(_connection, list);
    return null;
  }

  private static List doGetAllSearchItems(final SQLiteConnection _connection) throws Exception {
    final String _sql = "SELECT * FROM search_items";
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      // Column positions are resolved by name once, before the loop, so the mapping does not
      // depend on the column order that SELECT * yields.
      final int _cursorIndexOfUniqueId = CommonUtils.getColumnIndexOrThrow(_stmt, "uniqueId");
      final int _cursorIndexOfSource = CommonUtils.getColumnIndexOrThrow(_stmt, "source");
      final int _cursorIndexOfClickCount = CommonUtils.getColumnIndexOrThrow(_stmt, "clickCount");
      final int _cursorIndexOfClickQueryCount = CommonUtils.getColumnIndexOrThrow(_stmt, "clickQueryCount");
      final int _cursorIndexOfExposureCount = CommonUtils.getColumnIndexOrThrow(_stmt, "exposureCount");
      final int _cursorIndexOfExposureTime = CommonUtils.getColumnIndexOrThrow(_stmt, "exposureTime");
      final int _cursorIndexOfClickTime = CommonUtils.getColumnIndexOrThrow(_stmt, "clickTime");
      final int _cursorIndexOfHotScore = CommonUtils.getColumnIndexOrThrow(_stmt, "hotScore");
      final List<SearchItemBean> _result = new ArrayList<SearchItemBean>();
      // Each step() that yields a row builds one bean. An empty table returns an empty list, never
      // null.
      while (_stmt.step()) {
        final SearchItemBean _item;
        _item = new SearchItemBean();
        if (_stmt.isNull(_cursorIndexOfUniqueId)) {
          _item.unique = null;
        } else {
          _item.unique = _stmt.getText(_cursorIndexOfUniqueId);
        }
        if (_stmt.isNull(_cursorIndexOfSource)) {
          _item.source = null;
        } else {
          _item.source = _stmt.getText(_cursorIndexOfSource);
        }
        // Counts are narrowed to int, keeping only the low 32 bits, while the two times stay long
        // and hotScore stays a double.
        _item.clickCount = (int) (_stmt.getLong(_cursorIndexOfClickCount));
        _item.clickQueryCount = (int) (_stmt.getLong(_cursorIndexOfClickQueryCount));
        _item.exposureCount = (int) (_stmt.getLong(_cursorIndexOfExposureCount));
        _item.exposureTime = _stmt.getLong(_cursorIndexOfExposureTime);
        _item.clickTime = _stmt.getLong(_cursorIndexOfClickTime);
        _item.hotScore = _stmt.getDouble(_cursorIndexOfHotScore);
        _result.add(_item);
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  private Object doInsertOrUpdateList(final List list, final SQLiteConnection _connection) {
    // Room's insert adapter binds and steps the INSERT OR REPLACE once for each bean in the list.
    __insertAdapterOfSearchItemBean.insert(_connection, list);
    return null;
  }

  private Object doInsertOrUpdate(final SearchItemBean item, final SQLiteConnection _connection) {
    __insertAdapterOfSearchItemBean.insert(_connection, item);
    return null;
  }

  private static SearchItemDao.SumOfClickCounts doQueryAllSUMClickCount(final SQLiteConnection _connection)
      throws Exception {
    // SUM without GROUP BY yields exactly one row, so step() is true even on an empty table.
    // Summing no rows gives NULL, and getLong reads that NULL as 0.
    final String _sql = "SELECT SUM(clickCount) as totalClicks, SUM(clickQueryCount) as totalQueryClick FROM search_items";
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      final SearchItemDao.SumOfClickCounts _result;
      if (_stmt.step()) {
        _result = new SearchItemDao.SumOfClickCounts();
        final int _tmpTotalClicks;
        // Columns are read by position in SELECT order. The int cast wraps sums above 2147483647;
        // for example, 2147483648 becomes -2147483648.
        _tmpTotalClicks = (int) (_stmt.getLong(0));
        _result.totalClicks = _tmpTotalClicks;
        final int _tmpTotalQueryClick;
        _tmpTotalQueryClick = (int) (_stmt.getLong(1));
        _result.totalQueryClick = _tmpTotalQueryClick;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  private static SearchItemDao.SumOfExposureCounts doQueryAllSUMExposureCount(final SQLiteConnection _connection)
      throws Exception {
    // The same single-row aggregate applies here, so an empty table gives totalExposures of 0.
    final String _sql = "SELECT SUM(exposureCount) as totalExposures FROM search_items";
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      final SearchItemDao.SumOfExposureCounts _result;
      if (_stmt.step()) {
        _result = new SearchItemDao.SumOfExposureCounts();
        final int _tmpTotalExposures;
        _tmpTotalExposures = (int) (_stmt.getLong(0));
        _result.totalExposures = _tmpTotalExposures;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  private static SearchItemBean doQueryItem(final String uniqueId, final String source,
      final SQLiteConnection _connection) {
    try {
      // Both values are bound before the columns are looked up. A null uniqueId or source never
      // equals a stored value in SQL, so such a lookup returns null.
      final String _sql = "SELECT * FROM search_items WHERE uniqueId = ? and source = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (uniqueId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, uniqueId);
        }
        _argIndex = 2;
        if (source == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, source);
        }
        final int _cursorIndexOfUniqueId = CommonUtils.getColumnIndexOrThrow(_stmt, "uniqueId");
        final int _cursorIndexOfSource = CommonUtils.getColumnIndexOrThrow(_stmt, "source");
        final int _cursorIndexOfClickCount = CommonUtils.getColumnIndexOrThrow(_stmt, "clickCount");
        final int _cursorIndexOfClickQueryCount = CommonUtils.getColumnIndexOrThrow(_stmt, "clickQueryCount");
        final int _cursorIndexOfExposureCount = CommonUtils.getColumnIndexOrThrow(_stmt, "exposureCount");
        final int _cursorIndexOfExposureTime = CommonUtils.getColumnIndexOrThrow(_stmt, "exposureTime");
        final int _cursorIndexOfClickTime = CommonUtils.getColumnIndexOrThrow(_stmt, "clickTime");
        final int _cursorIndexOfHotScore = CommonUtils.getColumnIndexOrThrow(_stmt, "hotScore");
        final SearchItemBean _result;
        // Only the first matching row is read. If no row matches, the method returns null.
        if (_stmt.step()) {
          _result = new SearchItemBean();
          if (_stmt.isNull(_cursorIndexOfUniqueId)) {
            _result.unique = null;
          } else {
            _result.unique = _stmt.getText(_cursorIndexOfUniqueId);
          }
          if (_stmt.isNull(_cursorIndexOfSource)) {
            _result.source = null;
          } else {
            _result.source = _stmt.getText(_cursorIndexOfSource);
          }
          _result.clickCount = (int) (_stmt.getLong(_cursorIndexOfClickCount));
          _result.clickQueryCount = (int) (_stmt.getLong(_cursorIndexOfClickQueryCount));
          _result.exposureCount = (int) (_stmt.getLong(_cursorIndexOfExposureCount));
          _result.exposureTime = _stmt.getLong(_cursorIndexOfExposureTime);
          _result.clickTime = _stmt.getLong(_cursorIndexOfClickTime);
          _result.hotScore = _stmt.getDouble(_cursorIndexOfHotScore);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    } catch (Throwable thrown) {
      // Failures are rethrown unchanged through sneakyThrow because no throws clause is declared.
      throw sneakyThrow(thrown);
    }
  }

  private static SearchItemDao.SumOfClickCounts doQuerySUMClickCountByType(final String source,
      final SQLiteConnection _connection) {
    // Filters both click sums by source. A source with no rows, or a null source, still gets one
    // row whose sums read as 0.
    final String _sql = "SELECT SUM(clickCount) as totalClicks, SUM(clickQueryCount) as totalQueryClick FROM search_items WHERE source = ?";
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      int _argIndex = 1;
      if (source == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, source);
      }
      final SearchItemDao.SumOfClickCounts _result;
      if (_stmt.step()) {
        _result = new SearchItemDao.SumOfClickCounts();
        final int _tmpTotalClicks;
        _tmpTotalClicks = (int) (_stmt.getLong(0));
        _result.totalClicks = _tmpTotalClicks;
        final int _tmpTotalQueryClick;
        _tmpTotalQueryClick = (int) (_stmt.getLong(1));
        _result.totalQueryClick = _tmpTotalQueryClick;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  private static SearchItemDao.SumOfExposureCounts doQuerySUMExposureCountByType(final String source,
      final SQLiteConnection _connection) {
    // Per-source exposure total. An unmatched or null source gives 0, as in the click query.
    final String _sql = "SELECT SUM(exposureCount) as totalExposures FROM search_items WHERE source = ?";
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      int _argIndex = 1;
      if (source == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, source);
      }
      final SearchItemDao.SumOfExposureCounts _result;
      if (_stmt.step()) {
        _result = new SearchItemDao.SumOfExposureCounts();
        final int _tmpTotalExposures;
        _tmpTotalExposures = (int) (_stmt.getLong(0));
        _result.totalExposures = _tmpTotalExposures;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  private Object doUpdate(final SearchItemBean item, final SQLiteConnection _connection) {
    // handle binds the bean and runs the UPDATE once, so a bean whose key matches no row changes
    // nothing.
    __updateAdapterOfSearchItemBean.handle(_connection, item);
    return null;
  }

  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so the original throwable propagates as it is. The
    // RuntimeException return type lets callers write throw sneakyThrow(...), and the compiler
    // then treats that branch as ending.
    throw (T) thrown;
  }
}
