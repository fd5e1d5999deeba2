/*
 * Reads and writes the vocabulary table, where each row holds an origin word, an optional
 * rewritten word, a type and a priority. Every call runs through AppUtils.executeTransaction.
 * Writes are handed to action objects that call back into the static entry points, which apply the
 * insert or delete adapter to every bean of the list. The queries share readRows to turn result
 * rows into beans.
 */
package com.mi.appfinder.strategy.local.recall.vocabulay.db;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import com.mi.appfinder.strategy.local.recall.vocabulay.db.bean.VocabularyBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.async.DispatchFunction;
import app.dispatch2.AppUtils;

/**
 * The vocabulary table's DAO as Room generates it: each call runs in a transaction on a
 * connection of the database; writes go through the action objects.
 */
public final class VocabularyDao_Impl implements VocabularyDao {
    private final RoomDatabase __db;
    private final EntityInsertAdapter<VocabularyBean> __insertAdapter;
    private final EntityDeleteOrUpdateAdapter<VocabularyBean> __deleteAdapter;

    public VocabularyDao_Impl(@NonNull RoomDatabase __db) {
        this.__db = __db;
        this.__insertAdapter = new EntityInsertAdapter<VocabularyBean>() {
            @NonNull
            @Override
            protected String createQuery() {
                // OR REPLACE: a row that clashes with a stored one on the table's unique key
                // (origin word and type) replaces it instead of aborting the insert.
                return "INSERT OR REPLACE INTO `vocabulary` (`ow`,`rw`,`t`,`priority`) VALUES (?,?,?,?)";
            }

            @Override
            protected void bind(@NonNull SQLiteStatement statement, VocabularyBean entity) {
                // Bind positions are 1-based and follow the column list; origin word and type are
                // bound as text with no null check, while a null rewritten word becomes SQL NULL.
                statement.bindText(1, entity.getOriginWord());
                if (entity.getRewrittenWord() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, entity.getRewrittenWord());
                }
                statement.bindText(3, entity.getType());
                statement.bindLong(4, entity.getPriority());
            }
        };
        this.__deleteAdapter = new EntityDeleteOrUpdateAdapter<VocabularyBean>() {
            @NonNull
            @Override
            protected String createQuery() {
                // A row is matched by origin word and type only, so the bean's rewritten word and
                // priority play no part in deletion.
                return "DELETE FROM `vocabulary` WHERE `ow` = ? AND `t` = ?";
            }

            @Override
            protected void bind(@NonNull SQLiteStatement statement, VocabularyBean entity) {
                statement.bindText(1, entity.getOriginWord());
                statement.bindText(2, entity.getType());
            }
        };
    }

    @Override
    public void insertVocabulary(List<VocabularyBean> vocabularyBeans) {
        // Writes pass false, true, the same flags SettingsDao gives DBUtil.performBlocking for its
        // write transaction; the queries pass true, false.
        AppUtils.executeTransaction(__db, false, true, new VocabularyTaskDispatcher(this, vocabularyBeans, 0));
    }

    @Override
    public void deleteItems(List<VocabularyBean> vocabularyBeans) {
        AppUtils.executeTransaction(__db, false, true, new VocabularyTaskDispatcher(this, vocabularyBeans, 1));
    }

    @Override
    public void clearDB(String type) {
        AppUtils.executeTransaction(__db, false, true, _connection -> {
            // Deletes every row of the type, whatever its origin word; a type with no rows deletes
            // nothing.
            SQLiteStatement _stmt = _connection.prepare("DELETE FROM vocabulary WHERE t = ?");
            try {
                _stmt.bindText(1, type);
                _stmt.step();
                return null;
            } finally {
                // Closed in finally, so the statement is released even when step throws.
                _stmt.close();
            }
        });
    }

    @Override
    public List<VocabularyBean> getAllVocabulary() {
        return (List<VocabularyBean>) AppUtils.executeTransaction(__db, true, false, new DispatchFunction(12));
    }

    @Override
    public List<VocabularyBean> getCommonVocabulary(String type) {
        return (List<VocabularyBean>) AppUtils.executeTransaction(__db, true, false, _connection -> {
            SQLiteStatement _stmt = _connection.prepare("SELECT * FROM vocabulary WHERE t = ?");
            _stmt.bindText(1, type);
            return readRows(_stmt);
        });
    }

    @Override
    public List<VocabularyBean> getVocabulary(String type, String ow) {
        return (List<VocabularyBean>) AppUtils.executeTransaction(__db, true, false, new DaoCallbackDispatcher(type, ow, 0));
    }

    // Entry points run by the action objects handed to executeTransaction.

    public static Object insertOrUpdateItems(VocabularyDao_Impl dao, List items, SQLiteConnection _connection) {
        // Inserts each bean of the list on the connection the action object was given, one row per
        // bean.
        dao.__insertAdapter.insert(_connection, items);
        return null;
    }

    public static Object deleteItems(VocabularyDao_Impl dao, List items, SQLiteConnection _connection) {
        // Runs the delete statement once per bean; a bean with no stored row changes nothing.
        dao.__deleteAdapter.handleMultiple(_connection, items);
        return null;
    }

    public static List<VocabularyBean> runQuery(SQLiteConnection _connection) {
        return readRows(_connection.prepare("SELECT * FROM vocabulary"));
    }

    public static List<VocabularyBean> queryVocabularyItem(String type, String ow, SQLiteConnection _connection) {
        SQLiteStatement _stmt = _connection.prepare("SELECT * FROM vocabulary WHERE t = ? AND ow = ?");
        _stmt.bindText(1, type);
        _stmt.bindText(2, ow);
        return readRows(_stmt);
    }

    /** Reads every row of the statement and closes it. */
    private static List<VocabularyBean> readRows(SQLiteStatement _stmt) {
        try {
            List<VocabularyBean> result = new ArrayList<>();
            while (_stmt.step()) {
                VocabularyBean bean = new VocabularyBean();
                // Columns are matched by name, so the column order of SELECT * doesn't matter and
                // columns beyond the four are ignored.
                for (int i = 0; i < _stmt.getColumnCount(); i++) {
                    switch (_stmt.getColumnName(i)) {
                        case "ow":
                            bean.setOriginWord(_stmt.getText(i));
                            break;
                        case "rw":
                            // A NULL rewritten word is kept as null rather than read as text.
                            bean.setRewrittenWord(_stmt.isNull(i) ? null : _stmt.getText(i));
                            break;
                        case "t":
                            bean.setType(_stmt.getText(i));
                            break;
                        case "priority":
                            // priority is read as a long; a value beyond int range loses its high
                            // bits in the cast.
                            bean.setPriority((int) _stmt.getLong(i));
                            break;
                        default:
                            break;
                    }
                }
                // Example: a row with ow "a", rw NULL, t "b" and priority 3 yields a bean with
                // those values and a null rewritten word; no rows give an empty list, never null.
                result.add(bean);
            }
            return result;
        } finally {
            _stmt.close();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        // The table needs no type converters.
        return Collections.emptyList();
    }
}
