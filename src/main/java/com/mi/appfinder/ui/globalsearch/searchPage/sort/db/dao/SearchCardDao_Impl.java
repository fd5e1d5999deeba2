/*
 * Keeps per-source, per-query search card statistics (exposure and click counts, their times, gci
 * and intentType) in the search_cards table, using Room's connection-based API. Each public method
 * hands its work to AppUtils.executeTransaction on the shared database, passing (true, false) for
 * every read and (false, true) for every write. The SQL itself sits either in an inline lambda or
 * in a public static work method that takes the SQLiteConnection last. Whole-bean writes go
 * through three adapters that the constructor builds once; the static work methods reach them
 * through the DAO instance they are given. Aggregate reads return a small holder object, or null
 * when the statement yields no row.
 */
package com.mi.appfinder.ui.globalsearch.searchPage.sort.db.dao;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;

import app.async.DispatchFunction;
import app.dispatch2.AppUtils;
import app.search.util.CommonUtils;

import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.bean.SearchCardBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import com.mi.appfinder.strategy.local.recall.vocabulay.db.DaoCallbackDispatcher;

public final class SearchCardDao_Impl implements SearchCardDao {
  /**
   * The one database every operation in this class runs against; the constructor sets it and
   * nothing replaces it.
   */
  private final RoomDatabase __db;

  /**
   * Adapter for the upsert statement, shared by both insertOrUpdate overloads through their static
   * work methods.
   */
  private final EntityInsertAdapter<SearchCardBean> __insertAdapterOfSearchCardBean;

  /**
   * Adapter that deletes by the (source, query) pair; deleteSearchCardsWork uses it.
   */
  private final EntityDeleteOrUpdateAdapter<SearchCardBean> __deleteAdapterOfSearchCardBean;

  /**
   * Adapter that rewrites every column of the row found by (source, query); the single-bean and
   * list update paths both use it.
   */
  private final EntityDeleteOrUpdateAdapter<SearchCardBean> __updateAdapterOfSearchCardBean;

  public SearchCardDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Each adapter's bind() fills the placeholders of its own createQuery() by position, so the
    // column order in the SQL text and the bind indexes must change together.
    this.__insertAdapterOfSearchCardBean = new EntityInsertAdapter<SearchCardBean>() {
      @Override
      @NonNull
      public String createQuery() {
        // OR REPLACE means that if a uniqueness constraint on the table would be violated, SQLite
        // removes the clashing row and inserts this one, so this statement both adds new cards and
        // overwrites existing ones.
        return "INSERT OR REPLACE INTO `search_cards` (`source`,`query`,`exposureCount`,`exposureTime`,`clickCount`,`clickTime`,`gci`,`intentType`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SQLiteStatement statement, final SearchCardBean entity) {
        // Text columns get an explicit NULL bind when the field is null. The numeric fields are
        // primitives and are bound directly, with gci as a double and the rest as longs.
        if (entity.source == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.source);
        }
        if (entity.query == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.query);
        }
        statement.bindLong(3, entity.exposureCount);
        statement.bindLong(4, entity.exposureTime);
        statement.bindLong(5, entity.clickCount);
        statement.bindLong(6, entity.clickTime);
        statement.bindDouble(7, entity.gci);
        statement.bindLong(8, entity.intentType);
      }
    };
    this.__deleteAdapterOfSearchCardBean = new EntityDeleteOrUpdateAdapter<SearchCardBean>() {
      @Override
      @NonNull
      public String createQuery() {
        // A null source or query is bound as NULL, and "column = NULL" is never true in SQL, so a
        // bean with either key null deletes nothing.
        return "DELETE FROM `search_cards` WHERE `source` = ? AND `query` = ?";
      }

      @Override
      public void bind(@NonNull final SQLiteStatement statement, final SearchCardBean entity) {
        if (entity.source == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.source);
        }
        if (entity.query == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.query);
        }
      }
    };
    this.__updateAdapterOfSearchCardBean = new EntityDeleteOrUpdateAdapter<SearchCardBean>() {
      @Override
      @NonNull
      public String createQuery() {
        // OR ABORT makes a constraint violation fail this statement and undo its own changes. A
        // bean whose key matches no row updates nothing and raises no error.
        return "UPDATE OR ABORT `search_cards` SET `source` = ?,`query` = ?,`exposureCount` = ?,`exposureTime` = ?,`clickCount` = ?,`clickTime` = ?,`gci` = ?,`intentType` = ? WHERE `source` = ? AND `query` = ?";
      }

      @Override
      public void bind(@NonNull final SQLiteStatement statement, final SearchCardBean entity) {
        // Parameters 1–8 fill SET in column order and 9–10 fill the WHERE. Because the WHERE uses
        // the bean's own key, an update only reaches the row that already has that key, and SET
        // writes the same key back.
        if (entity.source == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.source);
        }
        if (entity.query == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.query);
        }
        statement.bindLong(3, entity.exposureCount);
        statement.bindLong(4, entity.exposureTime);
        statement.bindLong(5, entity.clickCount);
        statement.bindLong(6, entity.clickTime);
        statement.bindDouble(7, entity.gci);
        statement.bindLong(8, entity.intentType);
        // key columns for the WHERE clause
        if (entity.source == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.source);
        }
        if (entity.query == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.query);
        }
      }
    };
  }

  @Override
  public void clearDB() {
    // Removes every card. The SQL is in runClearDb, and the call uses the same flag pattern as the
    // other write methods.
    AppUtils.executeTransaction(__db, false, true, new DispatchFunction(16));
  }

  /**
   * Static so that it can be reached with only a connection. It returns null because the work
   * bodies in this class share an Object return type, and the finally block closes the statement
   * even if step throws.
   */
  public static Object runClearDb(SQLiteConnection _connection) {
    final String _sql = "DELETE FROM search_cards";
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      _stmt.step();
      return null;
    } finally {
      _stmt.close();
    }
  }

  @Override
  public void deleteExpired(long expiredTime) {
    // The cutoff uses the same time scale as the stored exposureTime and clickTime values;
    // deleteExpiredWork holds the SQL.
    AppUtils.executeTransaction(__db, false, true, new LongArgAction(expiredTime, 1));
  }

  // Entry points run by the operation objects handed to executeTransaction.

  public static Object deleteExpiredWork(long expiredTime, SQLiteConnection _connection) {
    // A row goes if either time is strictly below the cutoff. With a cutoff of 1000, a row with
    // clickTime 2000 and exposureTime 500 is deleted, while a row with both times equal to 1000 is
    // kept.
    final SQLiteStatement _stmt = _connection.prepare("DELETE FROM search_cards WHERE clickTime < ? OR exposureTime < ?");
    try {
      // The same cutoff fills both placeholders, one for each time column.
      _stmt.bindLong(1, expiredTime);
      _stmt.bindLong(2, expiredTime);
      _stmt.step();
      return null;
    } finally {
      _stmt.close();
    }
  }

  /**
   * Goes through the instance's adapter, since the adapters are instance fields and this method is
   * static.
   */
  public static Object insertOrUpdateBeanWork(SearchCardDao_Impl impl, SearchCardBean card, SQLiteConnection _connection) {
    impl.__insertAdapterOfSearchCardBean.insert(_connection, card);
    return null;
  }

  public static Object updateWork(SearchCardDao_Impl impl, SearchCardBean card, SQLiteConnection _connection) {
    impl.__updateAdapterOfSearchCardBean.handle(_connection, card);
    return null;
  }

  /**
   * The list overload of insert applies the upsert to each element of the list in turn.
   */
  public static Object insertOrUpdateListWork(SearchCardDao_Impl impl, List cards, SQLiteConnection _connection) {
    impl.__insertAdapterOfSearchCardBean.insert(_connection, cards);
    return null;
  }

  /**
   * handleMultiple runs the keyed DELETE once per bean; beans that match no row are passed over
   * without error.
   */
  public static Object deleteSearchCardsWork(SearchCardDao_Impl impl, List cards, SQLiteConnection _connection) {
    impl.__deleteAdapterOfSearchCardBean.handleMultiple(_connection, cards);
    return null;
  }

  /**
   * Each bean updates only the row with its own (source, query), so list order matters only if two
   * beans share a key, in which case the later one wins.
   */
  public static Object updateListWork(SearchCardDao_Impl impl, List cards, SQLiteConnection _connection) {
    impl.__updateAdapterOfSearchCardBean.handleMultiple(_connection, cards);
    return null;
  }

  @Override
  public void deleteSearchCards(final List<SearchCardBean> cards) {
    // The selector 1 together with the list-taking operation type separates this path from the
    // list upsert (0) and the list update (2).
    AppUtils.executeTransaction(__db, false, true, new SearchCardListAction(this, cards, 1));
  }

  @Override
  public void insertOrUpdate(final SearchCardBean card) {
    // Unlike update(SearchCardBean), this adds a row when the key is absent.
    AppUtils.executeTransaction(__db, false, true, new SearchCardBeanAction(this, card, 0));
  }

  @Override
  public void insertOrUpdate(final List<SearchCardBean> cards) {
    AppUtils.executeTransaction(__db, false, true, new SearchCardListAction(this, cards, 0));
  }

  @Override
  public void update(final SearchCardBean card) {
    // Changes nothing when no row has this bean's key; use insertOrUpdate to create one.
    AppUtils.executeTransaction(__db, false, true, new SearchCardBeanAction(this, card, 1));
  }

  @Override
  public void update(final List<SearchCardBean> cards) {
    AppUtils.executeTransaction(__db, false, true, new SearchCardListAction(this, cards, 2));
  }

  @Override
  public SearchCardDao.SumOfExposureCounts queryExposureCountByType(final String intentType) {
    // The argument filters on the source column, not on the intentType column.
    final String _sql = "SELECT SUM(exposureCount) as totalExposures FROM search_cards WHERE source = ?";
    return (SearchCardDao.SumOfExposureCounts) AppUtils.executeTransaction(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (intentType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, intentType);
        }
        final SearchCardDao.SumOfExposureCounts _result;
        // An aggregate without GROUP BY always returns one row. With no matching rows the SUM is
        // NULL, which SQLite reads back as 0, so callers in practice get a holder with 0 rather
        // than null.
        if (_stmt.step()) {
          _result = new SearchCardDao.SumOfExposureCounts();
          // The long sum is narrowed to int, so totals above Integer.MAX_VALUE wrap; for example,
          // 3,000,000,000 becomes -1,294,967,296.
          _result.totalExposures = (int) (_stmt.getLong(0));
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public SearchCardDao.SumOfExposureCounts queryAllExposureCount() {
    return (SearchCardDao.SumOfExposureCounts) AppUtils.executeTransaction(__db, true, false, new DispatchFunction(13));
  }

  /**
   * Same shape as the filtered variant but over the whole table; an empty table yields a total of
   * 0.
   */
  public static SearchCardDao.SumOfExposureCounts runQueryAllExposureCount(SQLiteConnection _connection) {
    final String _sql = "SELECT SUM(exposureCount) as totalExposures FROM search_cards";
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      final SearchCardDao.SumOfExposureCounts _result;
      if (_stmt.step()) {
        _result = new SearchCardDao.SumOfExposureCounts();
        _result.totalExposures = (int) (_stmt.getLong(0));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  @Override
  public SearchCardDao.MaxExposureCounts queryMaxExposureCount(final String query) {
    // Totals exposures per source for one query, then keeps the largest total. For the rows (a,2),
    // (a,4) and (b,5) the sums are a=6 and b=5, so the result is 6. With no rows, MAX returns one
    // NULL row, which reads as 0.
    final String _sql = "SELECT MAX(totalExposure) as maxExposureCount FROM ( SELECT SUM(exposureCount) as totalExposure FROM search_cards WHERE `query` = ? GROUP BY source )";
    return (SearchCardDao.MaxExposureCounts) AppUtils.executeTransaction(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (query == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, query);
        }
        final SearchCardDao.MaxExposureCounts _result;
        if (_stmt.step()) {
          _result = new SearchCardDao.MaxExposureCounts();
          _result.maxExposureCount = (int) (_stmt.getLong(0));
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public SearchCardDao.SumOfClickCounts queryAllClickCount() {
    return (SearchCardDao.SumOfClickCounts) AppUtils.executeTransaction(__db, true, false, new DispatchFunction(15));
  }

  /**
   * Sums clicks over every row, with the same one-row NULL-to-0 behaviour and int narrowing as the
   * exposure totals.
   */
  public static SearchCardDao.SumOfClickCounts runQueryAllClickCount(SQLiteConnection _connection) {
    final String _sql = "SELECT SUM(clickCount) as totalClicks FROM search_cards";
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      final SearchCardDao.SumOfClickCounts _result;
      if (_stmt.step()) {
        _result = new SearchCardDao.SumOfClickCounts();
        _result.totalClicks = (int) (_stmt.getLong(0));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  @Override
  public SearchCardDao.SumOfClickCounts queryClickCountByType(final String intentType) {
    // Filters on source, like queryExposureCountByType.
    final String _sql = "SELECT SUM(clickCount) as totalClicks FROM search_cards WHERE source = ?";
    return (SearchCardDao.SumOfClickCounts) AppUtils.executeTransaction(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (intentType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, intentType);
        }
        final SearchCardDao.SumOfClickCounts _result;
        if (_stmt.step()) {
          _result = new SearchCardDao.SumOfClickCounts();
          _result.totalClicks = (int) (_stmt.getLong(0));
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public SearchCardDao.SumOfClickCounts queryClickCountByQuery(final String query) {
    // Sums clicks for one query across all sources. A null query matches no row and gives 0.
    final String _sql = "SELECT SUM(clickCount) as totalClicks FROM search_cards WHERE `query` = ?";
    return (SearchCardDao.SumOfClickCounts) AppUtils.executeTransaction(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (query == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, query);
        }
        final SearchCardDao.SumOfClickCounts _result;
        if (_stmt.step()) {
          _result = new SearchCardDao.SumOfClickCounts();
          _result.totalClicks = (int) (_stmt.getLong(0));
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public SearchCardBean queryItem(final String source, final String query) {
    // Both keys are passed on to the operation object, and runQueryItem holds the SQL.
    return (SearchCardBean) AppUtils.executeTransaction(__db, true, false, new DaoCallbackDispatcher(source, query, 1));
  }

  /**
   * Returns the first matching row as a bean, or null when none matches. Any further rows are left
   * unread.
   */
  public static Object runQueryItem(final String source, final String query, SQLiteConnection _connection) {
    final String _sql = "SELECT * FROM search_cards WHERE source = ? AND `query` = ?";
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      int _argIndex = 1;
      if (source == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, source);
      }
      _argIndex = 2;
      if (query == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, query);
      }
      // Column positions are looked up by name once, before stepping, so the bean mapping does not
      // depend on the column order that SELECT * produces.
      final int _columnIndexOfSource = CommonUtils.getColumnIndexOrThrow(_stmt, "source");
      final int _columnIndexOfQuery = CommonUtils.getColumnIndexOrThrow(_stmt, "query");
      final int _columnIndexOfExposureCount = CommonUtils.getColumnIndexOrThrow(_stmt, "exposureCount");
      final int _columnIndexOfExposureTime = CommonUtils.getColumnIndexOrThrow(_stmt, "exposureTime");
      final int _columnIndexOfClickCount = CommonUtils.getColumnIndexOrThrow(_stmt, "clickCount");
      final int _columnIndexOfClickTime = CommonUtils.getColumnIndexOrThrow(_stmt, "clickTime");
      final int _columnIndexOfGci = CommonUtils.getColumnIndexOrThrow(_stmt, "gci");
      final int _columnIndexOfIntentType = CommonUtils.getColumnIndexOrThrow(_stmt, "intentType");
      final SearchCardBean _result;
      // A single step reads at most one row.
      if (_stmt.step()) {
        _result = new SearchCardBean();
        if (_stmt.isNull(_columnIndexOfSource)) {
          _result.source = null;
        } else {
          _result.source = _stmt.getText(_columnIndexOfSource);
        }
        if (_stmt.isNull(_columnIndexOfQuery)) {
          _result.query = null;
        } else {
          _result.query = _stmt.getText(_columnIndexOfQuery);
        }
        // The count and intentType columns are read as longs and narrowed to int; the time columns
        // stay long.
        _result.exposureCount = (int) (_stmt.getLong(_columnIndexOfExposureCount));
        _result.exposureTime = _stmt.getLong(_columnIndexOfExposureTime);
        _result.clickCount = (int) (_stmt.getLong(_columnIndexOfClickCount));
        _result.clickTime = _stmt.getLong(_columnIndexOfClickTime);
        _result.gci = _stmt.getDouble(_columnIndexOfGci);
        _result.intentType = (int) (_stmt.getLong(_columnIndexOfIntentType));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  @Override
  public SearchCardDao.QueryClickResult getClickCounts(final String intentTypeCon,
      final String query) {
    // The first argument is compared with source inside the CASE, not used as a filter.
    return (SearchCardDao.QueryClickResult) AppUtils.executeTransaction(__db, true, false, new DaoCallbackDispatcher(intentTypeCon, query, 2));
  }

  public static Object runGetClickCounts(final String intentTypeCon, final String query, SQLiteConnection _connection) {
    // Both totals cover rows for one query; the second counts clicks only from the given source.
    // For rows (a,3) and (b,5) with "a", the result is total 8 and source 3. A null source makes
    // the CASE never match, giving 0.
    final String _sql = "SELECT SUM(clickCount) as totalClickCount, SUM(CASE WHEN source = ? THEN clickCount ELSE 0 END) as sourceClickCount FROM search_cards WHERE `query` = ?";
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      int _argIndex = 1;
      if (intentTypeCon == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, intentTypeCon);
      }
      _argIndex = 2;
      if (query == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindText(_argIndex, query);
      }
      final SearchCardDao.QueryClickResult _result;
      if (_stmt.step()) {
        _result = new SearchCardDao.QueryClickResult();
        _result.totalClickCount = (int) (_stmt.getLong(0));
        _result.sourceClickCount = (int) (_stmt.getLong(1));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  @Override
  public List<SearchCardBean> getAllSearchCards() {
    // Returns the whole table. runGetAllSearchCards holds the SQL.
    return (List<SearchCardBean>) AppUtils.executeTransaction(__db, true, false, new DispatchFunction(14));
  }

  public static List<SearchCardBean> runGetAllSearchCards(SQLiteConnection _connection) {
    final String _sql = "SELECT * FROM search_cards";
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      final int _columnIndexOfSource = CommonUtils.getColumnIndexOrThrow(_stmt, "source");
      final int _columnIndexOfQuery = CommonUtils.getColumnIndexOrThrow(_stmt, "query");
      final int _columnIndexOfExposureCount = CommonUtils.getColumnIndexOrThrow(_stmt, "exposureCount");
      final int _columnIndexOfExposureTime = CommonUtils.getColumnIndexOrThrow(_stmt, "exposureTime");
      final int _columnIndexOfClickCount = CommonUtils.getColumnIndexOrThrow(_stmt, "clickCount");
      final int _columnIndexOfClickTime = CommonUtils.getColumnIndexOrThrow(_stmt, "clickTime");
      final int _columnIndexOfGci = CommonUtils.getColumnIndexOrThrow(_stmt, "gci");
      final int _columnIndexOfIntentType = CommonUtils.getColumnIndexOrThrow(_stmt, "intentType");
      // A new list is made before the loop, so an empty table returns an empty list, never null.
      final List<SearchCardBean> _result = new ArrayList<SearchCardBean>();
      // Unlike runQueryItem, this steps until the rows run out and maps each row into a fresh
      // bean.
      while (_stmt.step()) {
        final SearchCardBean _item;
        _item = new SearchCardBean();
        if (_stmt.isNull(_columnIndexOfSource)) {
          _item.source = null;
        } else {
          _item.source = _stmt.getText(_columnIndexOfSource);
        }
        if (_stmt.isNull(_columnIndexOfQuery)) {
          _item.query = null;
        } else {
          _item.query = _stmt.getText(_columnIndexOfQuery);
        }
        _item.exposureCount = (int) (_stmt.getLong(_columnIndexOfExposureCount));
        _item.exposureTime = _stmt.getLong(_columnIndexOfExposureTime);
        _item.clickCount = (int) (_stmt.getLong(_columnIndexOfClickCount));
        _item.clickTime = _stmt.getLong(_columnIndexOfClickTime);
        _item.gci = _stmt.getDouble(_columnIndexOfGci);
        _item.intentType = (int) (_stmt.getLong(_columnIndexOfIntentType));
        _result.add(_item);
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  /**
   * Empty, because every column maps to text, integer or real directly, so no type converters are
   * needed.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
