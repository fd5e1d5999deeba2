/*
 * Room-backed shortcut store over the local_entities table. Inserts use one replace-on-conflict
 * adapter, and deletes use shared statements that are acquired and released around their own
 * transactions. replaceForUser nests the parent's delete-then-insert inside an outer transaction,
 * so the swap commits or rolls back as a unit. Reads acquire a pooled query, resolve column
 * positions once, map each row through the LocalShortcut constructor that keeps the stored hash,
 * and release the cursor and query in finally.
 */
package io.branch.search.internal.sqlite;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import app.image.ImageUtils;
import app.dispatch2.AppUtils;
import app.dispatch2.StringFormatter;
import app.search.util.AppSearchUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class ShortcutDao extends BaseShortcutDao {
  public final RoomDatabase database;

  /**
   * Reusable INSERT OR REPLACE statement; a row that collides with an existing key overwrites it.
   */
  public final androidx.room.EntityInsertionAdapter __insertionAdapterOflocal_entities;

  public final SharedSQLiteStatement clearAdapter;

  public final SharedSQLiteStatement deleteByPackageAdapter;

  public final SharedSQLiteStatement deleteByUserAdapter;

  public ShortcutDao(final RoomDatabase database) {
    this.database = database;
    // The seven listed columns and the bind indices 1 to 7 below must stay in the same order.
    this.__insertionAdapterOflocal_entities = new androidx.room.EntityInsertionAdapter<LocalShortcut>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `local_entities` (`package_name`,`user_id`,`shortcut_id`,`hashed_shortcut_id`,`name`,`rank`,`is_dynamic`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final androidx.sqlite.db.SupportSQLiteStatement statement,
          final LocalShortcut value) {
        // Null reference fields are bound as SQL NULL; rank is bound as a long and isDynamic as 1
        // or 0.
        if (value.packageName == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.packageName);
        }
        if (value.userId == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, value.userId);
        }
        if (value.shortcutId == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.shortcutId);
        }
        if (value.hashedShortcutId == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.hashedShortcutId);
        }
        if (value.name == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.name);
        }
        statement.bindLong(6, value.rank);
        final int _tmp;
        _tmp = value.isDynamic ? 1 : 0;
        statement.bindLong(7, _tmp);
      }
    };
    // Prepared statement that deletes every row of local_entities for all users.
    this.clearAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM local_entities";
        return _query;
      }
    };
    // IS also matches NULL, so deleteByPackage with a null package removes that user's rows whose
    // package_name is NULL.
    this.deleteByPackageAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM local_entities WHERE package_name IS ? AND user_id IS ?";
        return _query;
      }
    };
    // Compares with =, removing every shortcut of one user across all packages.
    this.deleteByUserAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM local_entities WHERE user_id=?";
        return _query;
      }
    };
  }

  /**
   * All entries are written in one transaction; if any insert throws, none of them remain.
   */
  @Override
  public void insertAll(final List<LocalShortcut> entries) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      __insertionAdapterOflocal_entities.insert(entries);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  // Runs the base delete-then-insert inside a single transaction.
  @Override
  public void replaceForUser(final List<LocalShortcut> shortcuts, final Long userId) {
    database.beginTransaction();
    try {
      // The deleteForUser and insertAll calls made here each open a transaction that nests in this
      // one, so the deletion commits only together with the new rows.
      super.replaceForUser(shortcuts, userId);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Deletes one package's shortcuts for one user in its own transaction; other users' rows for the
   * same package stay.
   */
  @Override
  public void deleteByPackage(final String pkg, final long userId) {
    database.assertNotSuspendingTransaction();
    // Acquired before binding and released in finally after endTransaction, so the shared
    // statement returns for reuse even if the delete throws.
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = deleteByPackageAdapter.acquire();
    int _argIndex = 1;
    if (pkg == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, pkg);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, userId);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByPackageAdapter.release(_stmt);
    }
  }

  /**
   * Deletes all of one user's shortcuts; the parent's replaceForUser calls it before inserting the
   * fresh list.
   */
  @Override
  public void deleteForUser(final long userId) {
    database.assertNotSuspendingTransaction();
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = deleteByUserAdapter.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userId);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByUserAdapter.release(_stmt);
    }
  }

  /**
   * Every shortcut row for all users, in no set order; the parent's createObservable hands this
   * method to the provider factory.
   */
  @Override
  public List<LocalShortcut> getAll() {
    final String _sql = "SELECT * FROM local_entities";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = AppUtils.queryCursor(database, _statement);
    try {
      // Column positions are resolved by name once, before the loop, so each row is then read by
      // index.
      final int _cursorIndexOfPackageName = ImageUtils.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfUserId = ImageUtils.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfShortcutId = ImageUtils.getColumnIndexOrThrow(_cursor, "shortcut_id");
      final int _cursorIndexOfHashedShortcutId = ImageUtils.getColumnIndexOrThrow(_cursor, "hashed_shortcut_id");
      final int _cursorIndexOfName = ImageUtils.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfRank = ImageUtils.getColumnIndexOrThrow(_cursor, "rank");
      final int _cursorIndexOfIsDynamic = ImageUtils.getColumnIndexOrThrow(_cursor, "is_dynamic");
      final List<LocalShortcut> _result = new ArrayList<LocalShortcut>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LocalShortcut _item;
        final String _tmpPackageName;
        // Text and id columns are null-checked before reading so NULL becomes a null reference;
        // rank and is_dynamic are read as plain ints.
        if (_cursor.isNull(_cursorIndexOfPackageName)) {
          _tmpPackageName = null;
        } else {
          _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        }
        final Long _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        }
        final String _tmpShortcutId;
        if (_cursor.isNull(_cursorIndexOfShortcutId)) {
          _tmpShortcutId = null;
        } else {
          _tmpShortcutId = _cursor.getString(_cursorIndexOfShortcutId);
        }
        final String _tmpHashedShortcutId;
        if (_cursor.isNull(_cursorIndexOfHashedShortcutId)) {
          _tmpHashedShortcutId = null;
        } else {
          _tmpHashedShortcutId = _cursor.getString(_cursorIndexOfHashedShortcutId);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final int _tmpRank;
        _tmpRank = _cursor.getInt(_cursorIndexOfRank);
        final boolean _tmpIsDynamic;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDynamic);
        // Any nonzero is_dynamic value reads back as true.
        _tmpIsDynamic = _tmp != 0;
        // The seven-argument constructor keeps the stored hashed id instead of hashing shortcut_id
        // again.
        _item = new LocalShortcut(_tmpPackageName,_tmpUserId,_tmpShortcutId,_tmpHashedShortcutId,_tmpName,_tmpRank,_tmpIsDynamic);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the listed packages' shortcuts for every user, sorted by rank across all packages
   * rather than grouped by package.
   */
  @Override
  public List<LocalShortcut> getByPackages(final List<String> packages) {
    // The SQL is built at run time because the IN list's length depends on the input; the loop
    // below binds one argument per element.
    final StringBuilder _stringBuilder = StringFormatter.createBuilder("SELECT * FROM local_entities WHERE package_name IN(");
    // A null packages list throws NullPointerException here.
    final int _inputSize = packages.size();
    AppSearchUtils.appendPlaceholders(_inputSize, _stringBuilder);
    _stringBuilder.append(") ORDER BY rank ASC");
    final String _sql = _stringBuilder.toString();
    // One bind argument per package: for [a, b], argument 1 gets a and argument 2 gets b.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : packages) {
      // A null element is bound as NULL, which never matches inside IN, so it adds no rows.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = AppUtils.queryCursor(database, _statement);
    try {
      final int _cursorIndexOfPackageName = ImageUtils.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfUserId = ImageUtils.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfShortcutId = ImageUtils.getColumnIndexOrThrow(_cursor, "shortcut_id");
      final int _cursorIndexOfHashedShortcutId = ImageUtils.getColumnIndexOrThrow(_cursor, "hashed_shortcut_id");
      final int _cursorIndexOfName = ImageUtils.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfRank = ImageUtils.getColumnIndexOrThrow(_cursor, "rank");
      final int _cursorIndexOfIsDynamic = ImageUtils.getColumnIndexOrThrow(_cursor, "is_dynamic");
      // Presized to the row count so the list does not grow while it is filled.
      final List<LocalShortcut> _result = new ArrayList<LocalShortcut>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LocalShortcut _item_1;
        final String _tmpPackageName;
        if (_cursor.isNull(_cursorIndexOfPackageName)) {
          _tmpPackageName = null;
        } else {
          _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        }
        final Long _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        }
        final String _tmpShortcutId;
        if (_cursor.isNull(_cursorIndexOfShortcutId)) {
          _tmpShortcutId = null;
        } else {
          _tmpShortcutId = _cursor.getString(_cursorIndexOfShortcutId);
        }
        final String _tmpHashedShortcutId;
        if (_cursor.isNull(_cursorIndexOfHashedShortcutId)) {
          _tmpHashedShortcutId = null;
        } else {
          _tmpHashedShortcutId = _cursor.getString(_cursorIndexOfHashedShortcutId);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final int _tmpRank;
        _tmpRank = _cursor.getInt(_cursorIndexOfRank);
        final boolean _tmpIsDynamic;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDynamic);
        _tmpIsDynamic = _tmp_1 != 0;
        _item_1 = new LocalShortcut(_tmpPackageName,_tmpUserId,_tmpShortcutId,_tmpHashedShortcutId,_tmpName,_tmpRank,_tmpIsDynamic);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No type converters are needed, since every field binds directly as TEXT or INTEGER.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
