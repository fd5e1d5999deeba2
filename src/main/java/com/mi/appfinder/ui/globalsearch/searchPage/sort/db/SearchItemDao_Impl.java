/*
 * Stores and reads search-item click statistics in the search_items table, where every lookup,
 * delete and update matches on uniqueId and source together. Each public DAO method builds a task
 * object and passes it with the database to DbExecutor.perform: reads pass true,false as the two
 * flags and writes pass false,true. The static run* methods take an open connection and forward to
 * private workers that prepare SQL, bind parameters, step and close the statement. The three
 * adapters built in the constructor hold fixed SQL with bind callbacks and are shared by the
 * insert, delete and update workers.
 */
package com.mi.appfinder.ui.globalsearch.searchPage.sort.db;

import columns.ColumnLookup;

import callbacks.AdapterCallback;

import androidx.annotation.NonNull;
import androidx.room.Q_2;
import androidx.room.d_2;
import androidx.room.e_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import storage.Statement;

public final class SearchItemDao_Impl implements SearchItemDao {
    /**
     * Database handle given to every DbExecutor.perform call; set once in the constructor.
     */
    private final Q_2 db;
    private final e_2 insertAdapterOfSearchItemBean;
    private final d_2 deleteAdapterOfSearchItemBean;
    private final d_2 updateAdapterOfSearchItemBean;

    @Override
    public void insertOrUpdate(List<SearchItemBean> list) {
        // deleteSearchItems builds the same BeanListTask type with 1 instead of 0; the number is
        // the only argument that differs between the two list calls.
        dbexec.DbExecutor.perform(db, false, true,
                new BeanListTask(this, list, 0));
    }

    @Override
    public void insertOrUpdate(SearchItemBean bean) {
        dbexec.DbExecutor.perform(db, false, true,
                new SingleBeanTask(this, bean, 1));
    }

    public SearchItemDao_Impl(@NonNull Q_2 db) {
        this.db = db;
        this.insertAdapterOfSearchItemBean = new e_2<SearchItemBean>() {
            @Override
            @NonNull
            public String createQuery() {
                // With INSERT OR REPLACE, SQLite resolves a uniqueness or primary-key conflict by
                // deleting the existing row and inserting this one, so a repeated key overwrites
                // all six columns instead of failing; placeholders 1 to 6 follow the column order
                // bound below.
                return "INSERT OR REPLACE INTO `search_items` (`uniqueId`,`source`,`clickCount`,`clickQueryCount`,`clickTime`,`hotScore`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(@NonNull Statement statement, SearchItemBean entity) {
                // Nullable strings are bound as SQL NULL explicitly, while the numeric fields are
                // primitives and are bound directly.
                String unique = entity.unique;
                if (unique == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, unique);
                }
                String source = entity.source;
                if (source == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, source);
                }
                statement.bindLong(3, entity.clickCount);
                statement.bindLong(4, entity.clickQueryCount);
                statement.bindLong(5, entity.clickTime);
                statement.bindDouble(6, entity.hotScore);
            }
        };
        this.deleteAdapterOfSearchItemBean = new d_2<SearchItemBean>() {
            @Override
            @NonNull
            public String createQuery() {
                // In SQL, "= ?" with a NULL parameter is never true, so a bean whose unique or
                // source is null deletes no row.
                return "DELETE FROM `search_items` WHERE `uniqueId` = ? AND `source` = ?";
            }

            @Override
            public void bind(@NonNull Statement statement, SearchItemBean entity) {
                String unique = entity.unique;
                if (unique == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, unique);
                }
                String source = entity.source;
                if (source == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, source);
                }
            }
        };
        this.updateAdapterOfSearchItemBean = new d_2<SearchItemBean>() {
            @Override
            @NonNull
            public String createQuery() {
                // Slots 1 to 6 carry the new values and slots 7 and 8 the WHERE key, all taken
                // from the same bean, so a row is found by its current uniqueId and source and its
                // key columns are rewritten unchanged; if no row matches, nothing is inserted, and
                // OR ABORT stops this statement on a constraint violation.
                return "UPDATE OR ABORT `search_items` SET `uniqueId` = ?,`source` = ?,`clickCount` = ?,`clickQueryCount` = ?,`clickTime` = ?,`hotScore` = ? WHERE `uniqueId` = ? AND `source` = ?";
            }

            @Override
            public void bind(@NonNull Statement statement, SearchItemBean entity) {
                String unique = entity.unique;
                if (unique == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, unique);
                }
                String source = entity.source;
                if (source == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, source);
                }
                statement.bindLong(3, entity.clickCount);
                statement.bindLong(4, entity.clickQueryCount);
                statement.bindLong(5, entity.clickTime);
                statement.bindDouble(6, entity.hotScore);
                // The key fields are read again for slots 7 and 8; a null here makes the WHERE
                // clause match nothing.
                String unique1 = entity.unique;
                if (unique1 == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, unique1);
                }
                String source1 = entity.source;
                if (source1 == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, source1);
                }
            }
        };
    }

    /**
     * Static entry point that takes an already open connection; this and the other run* methods
     * only forward to a private worker.
     */
    public static SearchItemDao.SumOfClickCounts runQueryAllSumClickCount(storage.Connection __connection) throws Exception {
        return queryAllClickCounts(__connection);
    }

    public static SearchItemBean runQueryItem(String uniqueId, String source, storage.Connection __connection) throws Exception {
        return queryOneItem(uniqueId, source, __connection);
    }

    /**
     * The raw List is passed through without element checks; the worker always returns null.
     */
    public static Object runInsertOrUpdateList(SearchItemDao_Impl searchItemDao_Impl, List list, storage.Connection _connection) {
        return searchItemDao_Impl.insertOrUpdateItems(list, _connection);
    }

    public static Object runDeleteSearchItems(SearchItemDao_Impl searchItemDao_Impl, List list, storage.Connection _connection) {
        return searchItemDao_Impl.deleteItems(list, _connection);
    }

    public static Object runInsertOrUpdateBean(SearchItemDao_Impl searchItemDao_Impl, SearchItemBean bean, storage.Connection _connection) {
        return searchItemDao_Impl.insertOrUpdateItem(bean, _connection);
    }

    public static Object runClearDB(storage.Connection __connection) throws Exception {
        return clearDb(__connection);
    }

    public static SearchItemDao.SumOfClickCounts runQuerySumClickCountByType(String source, storage.Connection __connection) throws Exception {
        return querySumClickCountsByType(source, __connection);
    }

    /**
     * Returns an empty list: the columns here are read and bound only through the statement's
     * string, long and double accessors.
     */
    @NonNull
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    public static List runGetAllSearchItems(storage.Connection __connection) throws Exception {
        return getAllItems(__connection);
    }

    public static Object runUpdate(SearchItemDao_Impl searchItemDao_Impl, SearchItemBean bean, storage.Connection _connection) {
        return searchItemDao_Impl.updateItem(bean, _connection);
    }

    private static Object clearDb(storage.Connection _connection) throws Exception {
        // An unfiltered DELETE removes every row but leaves the table in place.
        String _sql = "DELETE FROM search_items";
        Statement _stmt = _connection.prepare(_sql);
        try {
            // One step executes the DELETE; the finally block closes the statement even when step
            // throws.
            _stmt.step();
            return null;
        } finally {
            _stmt.close();
        }
    }

    private Object deleteItems(List list, storage.Connection _connection) {
        // Hands the whole list to the delete adapter, whose statement matches on uniqueId and
        // source.
        this.deleteAdapterOfSearchItemBean.handleMultiple(_connection, list);
        return null;
    }

    private static List getAllItems(storage.Connection _connection) throws Exception {
        String _sql = "SELECT * FROM search_items";
        Statement _stmt = _connection.prepare(_sql);
        try {
            // Column positions are looked up by name once, before the loop, because SELECT *
            // leaves their order to the table definition; every row then reuses these indexes.
            int _columnIndexOfUniqueId = ColumnLookup.getColumnIndexOrThrow(_stmt, "uniqueId");
            int _columnIndexOfSource = ColumnLookup.getColumnIndexOrThrow(_stmt, "source");
            int _columnIndexOfClickCount = ColumnLookup.getColumnIndexOrThrow(_stmt, "clickCount");
            int _columnIndexOfClickQueryCount = ColumnLookup.getColumnIndexOrThrow(_stmt, "clickQueryCount");
            int _columnIndexOfClickTime = ColumnLookup.getColumnIndexOrThrow(_stmt, "clickTime");
            int _columnIndexOfHotScore = ColumnLookup.getColumnIndexOrThrow(_stmt, "hotScore");
            List<SearchItemBean> _result = new ArrayList<SearchItemBean>();
            // Each step moves to the next row and the loop ends when step returns false, so an
            // empty table yields an empty list, not null.
            while (_stmt.step()) {
                SearchItemBean _item;
                _item = new SearchItemBean();
                if (_stmt.isNull(_columnIndexOfUniqueId)) {
                    _item.unique = null;
                } else {
                    _item.unique = _stmt.getString(_columnIndexOfUniqueId);
                }
                if (_stmt.isNull(_columnIndexOfSource)) {
                    _item.source = null;
                } else {
                    _item.source = _stmt.getString(_columnIndexOfSource);
                }
                // The long is narrowed to int: a stored 3,000,000,000 would become -1,294,967,296
                // after the cast, while clickTime keeps the full long.
                _item.clickCount = (int) (_stmt.getLong(_columnIndexOfClickCount));
                _item.clickQueryCount = (int) (_stmt.getLong(_columnIndexOfClickQueryCount));
                _item.clickTime = (_stmt.getLong(_columnIndexOfClickTime));
                _item.hotScore = (_stmt.getDouble(_columnIndexOfHotScore));
                _result.add(_item);
            }
            return _result;
        } finally {
            _stmt.close();
        }
    }

    private Object insertOrUpdateItems(List list, storage.Connection _connection) {
        // The insert adapter's SQL is INSERT OR REPLACE, so each bean in the list is either added
        // or overwrites the row with the same key.
        this.insertAdapterOfSearchItemBean.insert(_connection, list);
        return null;
    }

    private Object insertOrUpdateItem(SearchItemBean bean, storage.Connection _connection) {
        this.insertAdapterOfSearchItemBean.insert(_connection, bean);
        return null;
    }

    private static SearchItemDao.SumOfClickCounts queryAllClickCounts(storage.Connection _connection) throws Exception {
        // An aggregate without GROUP BY returns exactly one row even when the table is empty, so
        // step normally returns true here; SUM over no rows yields SQL NULL, not zero.
        String _sql = "SELECT SUM(clickCount) as totalClicks, SUM(clickQueryCount) as totalQueryClick FROM search_items";
        Statement _stmt = _connection.prepare(_sql);
        try {
            SearchItemDao.SumOfClickCounts _result;
            if (_stmt.step()) {
                _result = new SearchItemDao.SumOfClickCounts();
                // Columns are read by position 0 and 1, matching the SELECT order of totalClicks
                // then totalQueryClick; the sums are narrowed to int like the per-item counts.
                _result.totalClicks = (int) (_stmt.getLong(0));
                _result.totalQueryClick = (int) (_stmt.getLong(1));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _stmt.close();
        }
    }

    private static SearchItemBean queryOneItem(String uniqueId, String source, storage.Connection _connection) throws Exception {
        String _sql = "SELECT * FROM search_items WHERE uniqueId = ? and source = ?";
        Statement _stmt = _connection.prepare(_sql);
        try {
            // A null argument is bound as SQL NULL, and because = never matches NULL, the query
            // then finds no row and the method returns null.
            if (uniqueId == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, uniqueId);
            }
            if (source == null) {
                _stmt.bindNull(2);
            } else {
                _stmt.bindString(2, source);
            }
            int _columnIndexOfUniqueId = ColumnLookup.getColumnIndexOrThrow(_stmt, "uniqueId");
            int _columnIndexOfSource = ColumnLookup.getColumnIndexOrThrow(_stmt, "source");
            int _columnIndexOfClickCount = ColumnLookup.getColumnIndexOrThrow(_stmt, "clickCount");
            int _columnIndexOfClickQueryCount = ColumnLookup.getColumnIndexOrThrow(_stmt, "clickQueryCount");
            int _columnIndexOfClickTime = ColumnLookup.getColumnIndexOrThrow(_stmt, "clickTime");
            int _columnIndexOfHotScore = ColumnLookup.getColumnIndexOrThrow(_stmt, "hotScore");
            SearchItemBean _result;
            // Only the first matching row is read; when none matches, the result is null rather
            // than an empty bean.
            if (_stmt.step()) {
                _result = new SearchItemBean();
                if (_stmt.isNull(_columnIndexOfUniqueId)) {
                    _result.unique = null;
                } else {
                    _result.unique = _stmt.getString(_columnIndexOfUniqueId);
                }
                if (_stmt.isNull(_columnIndexOfSource)) {
                    _result.source = null;
                } else {
                    _result.source = _stmt.getString(_columnIndexOfSource);
                }
                _result.clickCount = (int) (_stmt.getLong(_columnIndexOfClickCount));
                _result.clickQueryCount = (int) (_stmt.getLong(_columnIndexOfClickQueryCount));
                _result.clickTime = (_stmt.getLong(_columnIndexOfClickTime));
                _result.hotScore = (_stmt.getDouble(_columnIndexOfHotScore));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _stmt.close();
        }
    }

    private static SearchItemDao.SumOfClickCounts querySumClickCountsByType(String source, storage.Connection _connection) throws Exception {
        // Same sums as queryAllClickCounts, limited to rows whose source equals the argument; with
        // no matching rows, the single aggregate row is still returned.
        String _sql = "SELECT SUM(clickCount) as totalClicks, SUM(clickQueryCount) as totalQueryClick FROM search_items WHERE source = ?";
        Statement _stmt = _connection.prepare(_sql);
        try {
            if (source == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, source);
            }
            SearchItemDao.SumOfClickCounts _result;
            if (_stmt.step()) {
                _result = new SearchItemDao.SumOfClickCounts();
                _result.totalClicks = (int) (_stmt.getLong(0));
                _result.totalQueryClick = (int) (_stmt.getLong(1));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _stmt.close();
        }
    }

    private Object updateItem(SearchItemBean bean, storage.Connection _connection) {
        // Passes the bean to the update adapter, whose UPDATE OR ABORT statement is keyed by the
        // bean's own uniqueId and source.
        this.updateAdapterOfSearchItemBean.handle(_connection, bean);
        return null;
    }

    @Override
    public void clearDB() {
        // Uses IndexedTask with 12; getAllSearchItems and queryAllSUMClickCount build the same
        // task type with 10 and 11.
        dbexec.DbExecutor.perform(db, false, true,
                new daotasks.IndexedTask(12));
    }

    @Override
    public void deleteSearchItems(List<SearchItemBean> list) {
        dbexec.DbExecutor.perform(db, false, true,
                new BeanListTask(this, list, 1));
    }

    @Override
    public List<SearchItemBean> getAllSearchItems() {
        // perform returns Object, so the result is cast back; the raw List cast does not check the
        // element types.
        return (List) dbexec.DbExecutor.perform(db, true, false,
                new daotasks.IndexedTask(10));
    }

    @Override
    public SearchItemDao.SumOfClickCounts queryAllSUMClickCount() {
        return (SearchItemDao.SumOfClickCounts) dbexec.DbExecutor.perform(db, true, false,
                new daotasks.IndexedTask(11));
    }

    @Override
    public SearchItemBean queryItem(String uniqueId, String source) {
        // The two key strings travel in the callback together with the number 6; the Object result
        // is cast back to a bean.
        return (SearchItemBean) dbexec.DbExecutor.perform(db, true, false,
                new AdapterCallback(6, uniqueId, source));
    }

    @Override
    public SearchItemDao.SumOfClickCounts querySUMClickCountByType(String source) {
        return (SearchItemDao.SumOfClickCounts) dbexec.DbExecutor.perform(db, true, false,
                new querytasks.StringArgTask(source, 2));
    }

    @Override
    public void update(SearchItemBean bean) {
        // Shares SingleBeanTask with insertOrUpdate(SearchItemBean), differing only in 0 versus 1.
        dbexec.DbExecutor.perform(db, false, true,
                new SingleBeanTask(this, bean, 0));
    }
}
