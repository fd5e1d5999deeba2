/*
 * Room-backed store for per-user package rows in local_packages, mapping each LocalPackage to nine
 * columns. Writes go through one reusable replace-on-conflict insertion adapter and a shared
 * per-user delete statement, each run inside its own transaction. The composite operations upsert,
 * syncInstalled and clearStaleUsers wrap the parent class's logic in an outer transaction, so all
 * writes made during that call commit or roll back together. Reads acquire a pooled query, resolve
 * column positions once, turn each cursor row into a LocalPackage, and close the cursor and
 * release the query in a finally block.
 */
package io.branch.search.internal.sqlite;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import app.image.ImageUtils;
import app.dispatch2.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class LocalPackageDaoImpl extends LocalPackageDao {
  /**
   * Database that every statement and transaction in this class runs against; the adapters below
   * are bound to it in the constructor.
   */
  public final RoomDatabase database;

  /**
   * Reusable INSERT OR REPLACE statement for LocalPackage rows, shared by insert and insertAll.
   */
  public final androidx.room.EntityInsertionAdapter __insertionAdapterOflocalPackages;

  /**
   * Prepared statement that deletes every row of local_packages, regardless of user.
   */
  public final SharedSQLiteStatement clearAdapter;

  /**
   * Shared statement that deletes one user's rows; deleteForUser acquires it, binds the id, runs
   * it and releases it.
   */
  public final SharedSQLiteStatement deleteByUserAdapter;

  public LocalPackageDaoImpl(final RoomDatabase database) {
    this.database = database;
    // The column list in the INSERT and the bind indices 1 to 9 below must stay in the same order;
    // a row whose key already exists is replaced rather than rejected.
    this.__insertionAdapterOflocalPackages = new androidx.room.EntityInsertionAdapter<LocalPackage>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `local_packages` (`package_name`,`user_id`,`original_name`,`relabeled_name`,`is_installed`,`first_installed_date`,`latest_installed_date`,`latest_uninstalled_date`,`uninstall_count`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final androidx.sqlite.db.SupportSQLiteStatement statement,
          final LocalPackage value) {
        // Reference fields are bound as SQL NULL when null; note that the field label is stored in
        // the original_name column.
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
        if (value.label == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.label);
        }
        if (value.relabeledName == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.relabeledName);
        }
        // SQLite has no boolean type, so isInstalled is stored as 1 or 0, and every read converts
        // it back with nonzero meaning true.
        final int _tmp;
        _tmp = value.isInstalled ? 1 : 0;
        statement.bindLong(5, _tmp);
        // The primitive dates and count are bound as they are; installedDate and uninstalledDate
        // go to latest_installed_date and latest_uninstalled_date.
        statement.bindLong(6, value.firstInstalledDate);
        statement.bindLong(7, value.installedDate);
        statement.bindLong(8, value.uninstalledDate);
        statement.bindLong(9, value.uninstallCount);
      }
    };
    // SharedSQLiteStatement keeps one compiled statement for reuse across calls and only builds a
    // fresh one while the shared one is in use.
    this.clearAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM local_packages";
        return _query;
      }
    };
    this.deleteByUserAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM local_packages WHERE user_id=?";
        return _query;
      }
    };
  }

  /**
   * Inserts the whole list in one transaction, so either every row is written or, if any insert
   * throws, none are; an empty list writes nothing.
   */
  @Override
  public void insertAll(final List<LocalPackage> entities) {
    // Rejects calls made from inside a coroutine-based transaction, which this blocking
    // transaction would not take part in.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      __insertionAdapterOflocalPackages.insert(entities);
      // Marking success before endTransaction is what commits; an exception skips this line and
      // the finally block rolls the insert back.
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Single-row form of insertAll, with the same replace-on-conflict rule and its own transaction.
   */
  @Override
  public void insert(final LocalPackage pkg) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      __insertionAdapterOflocalPackages.insert(pkg);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Returns only rows whose is_installed is nonzero, across all users, sorted by original_name;
   * getAll below returns every row unfiltered and unordered.
   */
  @Override
  public List<LocalPackage> getAllRecords() {
    final String _sql = "SELECT * FROM local_packages WHERE is_installed ORDER BY original_name ASC";
    // Pooled query with zero bind arguments; it must be released in the finally block so the pool
    // can reuse it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = AppUtils.queryCursor(database, _statement);
    try {
      // Column positions are resolved by name once, before the loop, so each row is then read by
      // index.
      final int _cursorIndexOfPackageName = ImageUtils.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfUserId = ImageUtils.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfOriginalName = ImageUtils.getColumnIndexOrThrow(_cursor, "original_name");
      final int _cursorIndexOfRelabeledName = ImageUtils.getColumnIndexOrThrow(_cursor, "relabeled_name");
      final int _cursorIndexOfIsInstalled = ImageUtils.getColumnIndexOrThrow(_cursor, "is_installed");
      final int _cursorIndexOfFirstInstalledDate = ImageUtils.getColumnIndexOrThrow(_cursor, "first_installed_date");
      final int _cursorIndexOfLatestInstalledDate = ImageUtils.getColumnIndexOrThrow(_cursor, "latest_installed_date");
      final int _cursorIndexOfLatestUninstalledDate = ImageUtils.getColumnIndexOrThrow(_cursor, "latest_uninstalled_date");
      final int _cursorIndexOfUninstallCount = ImageUtils.getColumnIndexOrThrow(_cursor, "uninstall_count");
      // Presized to the row count so the list does not grow while it is filled.
      final List<LocalPackage> _result = new ArrayList<LocalPackage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LocalPackage _item;
        final String _tmpPackageName;
        // Nullable columns are checked with isNull first, because getString or getLong on a NULL
        // column would not yield a null reference.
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
        final String _tmpOriginalName;
        if (_cursor.isNull(_cursorIndexOfOriginalName)) {
          _tmpOriginalName = null;
        } else {
          _tmpOriginalName = _cursor.getString(_cursorIndexOfOriginalName);
        }
        final String _tmpRelabeledName;
        if (_cursor.isNull(_cursorIndexOfRelabeledName)) {
          _tmpRelabeledName = null;
        } else {
          _tmpRelabeledName = _cursor.getString(_cursorIndexOfRelabeledName);
        }
        final boolean _tmpIsInstalled;
        final int _tmp;
        // Any nonzero stored value reads back as installed, so 1 gives true and 0 gives false.
        _tmp = _cursor.getInt(_cursorIndexOfIsInstalled);
        _tmpIsInstalled = _tmp != 0;
        final long _tmpFirstInstalledDate;
        _tmpFirstInstalledDate = _cursor.getLong(_cursorIndexOfFirstInstalledDate);
        final long _tmpLatestInstalledDate;
        _tmpLatestInstalledDate = _cursor.getLong(_cursorIndexOfLatestInstalledDate);
        final long _tmpLatestUninstalledDate;
        _tmpLatestUninstalledDate = _cursor.getLong(_cursorIndexOfLatestUninstalledDate);
        final long _tmpUninstallCount;
        _tmpUninstallCount = _cursor.getLong(_cursorIndexOfUninstallCount);
        // Arguments follow the table's column order; the same mapping repeats in all four read
        // methods and in the bind above, so a schema change must update each of them.
        _item = new LocalPackage(_tmpPackageName,_tmpUserId,_tmpOriginalName,_tmpRelabeledName,_tmpIsInstalled,_tmpFirstInstalledDate,_tmpLatestInstalledDate,_tmpLatestUninstalledDate,_tmpUninstallCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Runs the base implementation inside a single transaction.
  @Override
  public void upsert(final LocalPackage pkg, final long now) {
    database.beginTransaction();
    try {
      // If the base upsert throws, setTransactionSuccessful is skipped and every write it made in
      // this transaction rolls back.
      super.upsert(pkg, now);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Wraps the parent's sync for one user in an outer transaction; any transactions the parent
   * opens on this database nest inside it, so nothing commits until this outer one succeeds.
   */
  @Override
  public void syncInstalled(final List<LocalPackage> packages, final Long userId,
      final long nowMs) {
    database.beginTransaction();
    try {
      super.syncInstalled(packages, userId, nowMs);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Same outer-transaction wrapper around the parent's clearStaleUsers, so all of its writes
   * succeed or fail together.
   */
  @Override
  public void clearStaleUsers(final List<Long> currentUsers) {
    database.beginTransaction();
    try {
      super.clearStaleUsers(currentUsers);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Deletes every row for userId, installed or not, in its own transaction; a user with no rows
   * deletes nothing and still commits.
   */
  @Override
  public void deleteForUser(final long userId) {
    database.assertNotSuspendingTransaction();
    // The shared statement is acquired before binding and released only after endTransaction in
    // the finally block, so it is freed even if the delete fails.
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
   * Every row of local_packages for all users, including uninstalled ones, in whatever order
   * SQLite returns them.
   */
  @Override
  public List<LocalPackage> getAll() {
    final String _sql = "SELECT * FROM local_packages";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = AppUtils.queryCursor(database, _statement);
    try {
      final int _cursorIndexOfPackageName = ImageUtils.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfUserId = ImageUtils.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfOriginalName = ImageUtils.getColumnIndexOrThrow(_cursor, "original_name");
      final int _cursorIndexOfRelabeledName = ImageUtils.getColumnIndexOrThrow(_cursor, "relabeled_name");
      final int _cursorIndexOfIsInstalled = ImageUtils.getColumnIndexOrThrow(_cursor, "is_installed");
      final int _cursorIndexOfFirstInstalledDate = ImageUtils.getColumnIndexOrThrow(_cursor, "first_installed_date");
      final int _cursorIndexOfLatestInstalledDate = ImageUtils.getColumnIndexOrThrow(_cursor, "latest_installed_date");
      final int _cursorIndexOfLatestUninstalledDate = ImageUtils.getColumnIndexOrThrow(_cursor, "latest_uninstalled_date");
      final int _cursorIndexOfUninstallCount = ImageUtils.getColumnIndexOrThrow(_cursor, "uninstall_count");
      final List<LocalPackage> _result = new ArrayList<LocalPackage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LocalPackage _item;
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
        final String _tmpOriginalName;
        if (_cursor.isNull(_cursorIndexOfOriginalName)) {
          _tmpOriginalName = null;
        } else {
          _tmpOriginalName = _cursor.getString(_cursorIndexOfOriginalName);
        }
        final String _tmpRelabeledName;
        if (_cursor.isNull(_cursorIndexOfRelabeledName)) {
          _tmpRelabeledName = null;
        } else {
          _tmpRelabeledName = _cursor.getString(_cursorIndexOfRelabeledName);
        }
        final boolean _tmpIsInstalled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsInstalled);
        _tmpIsInstalled = _tmp != 0;
        final long _tmpFirstInstalledDate;
        _tmpFirstInstalledDate = _cursor.getLong(_cursorIndexOfFirstInstalledDate);
        final long _tmpLatestInstalledDate;
        _tmpLatestInstalledDate = _cursor.getLong(_cursorIndexOfLatestInstalledDate);
        final long _tmpLatestUninstalledDate;
        _tmpLatestUninstalledDate = _cursor.getLong(_cursorIndexOfLatestUninstalledDate);
        final long _tmpUninstallCount;
        _tmpUninstallCount = _cursor.getLong(_cursorIndexOfUninstallCount);
        _item = new LocalPackage(_tmpPackageName,_tmpUserId,_tmpOriginalName,_tmpRelabeledName,_tmpIsInstalled,_tmpFirstInstalledDate,_tmpLatestInstalledDate,_tmpLatestUninstalledDate,_tmpUninstallCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one package for one user, returning null when no row matches; if several rows match,
   * only the first is read.
   */
  @Override
  public LocalPackage getPackage(final String packageName, final long userId) {
    // IS, unlike =, also matches NULL, so a null packageName finds rows whose package_name is
    // NULL.
    final String _sql = "SELECT * FROM local_packages WHERE package_name IS ? AND user_id IS ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = AppUtils.queryCursor(database, _statement);
    try {
      final int _cursorIndexOfPackageName = ImageUtils.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfUserId = ImageUtils.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfOriginalName = ImageUtils.getColumnIndexOrThrow(_cursor, "original_name");
      final int _cursorIndexOfRelabeledName = ImageUtils.getColumnIndexOrThrow(_cursor, "relabeled_name");
      final int _cursorIndexOfIsInstalled = ImageUtils.getColumnIndexOrThrow(_cursor, "is_installed");
      final int _cursorIndexOfFirstInstalledDate = ImageUtils.getColumnIndexOrThrow(_cursor, "first_installed_date");
      final int _cursorIndexOfLatestInstalledDate = ImageUtils.getColumnIndexOrThrow(_cursor, "latest_installed_date");
      final int _cursorIndexOfLatestUninstalledDate = ImageUtils.getColumnIndexOrThrow(_cursor, "latest_uninstalled_date");
      final int _cursorIndexOfUninstallCount = ImageUtils.getColumnIndexOrThrow(_cursor, "uninstall_count");
      final LocalPackage _result;
      // moveToFirst is false on an empty result, which leads to the null return below.
      if (_cursor.moveToFirst()) {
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
        final String _tmpOriginalName;
        if (_cursor.isNull(_cursorIndexOfOriginalName)) {
          _tmpOriginalName = null;
        } else {
          _tmpOriginalName = _cursor.getString(_cursorIndexOfOriginalName);
        }
        final String _tmpRelabeledName;
        if (_cursor.isNull(_cursorIndexOfRelabeledName)) {
          _tmpRelabeledName = null;
        } else {
          _tmpRelabeledName = _cursor.getString(_cursorIndexOfRelabeledName);
        }
        final boolean _tmpIsInstalled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsInstalled);
        _tmpIsInstalled = _tmp != 0;
        final long _tmpFirstInstalledDate;
        _tmpFirstInstalledDate = _cursor.getLong(_cursorIndexOfFirstInstalledDate);
        final long _tmpLatestInstalledDate;
        _tmpLatestInstalledDate = _cursor.getLong(_cursorIndexOfLatestInstalledDate);
        final long _tmpLatestUninstalledDate;
        _tmpLatestUninstalledDate = _cursor.getLong(_cursorIndexOfLatestUninstalledDate);
        final long _tmpUninstallCount;
        _tmpUninstallCount = _cursor.getLong(_cursorIndexOfUninstallCount);
        _result = new LocalPackage(_tmpPackageName,_tmpUserId,_tmpOriginalName,_tmpRelabeledName,_tmpIsInstalled,_tmpFirstInstalledDate,_tmpLatestInstalledDate,_tmpLatestUninstalledDate,_tmpUninstallCount);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Installed rows for one user, in no set order.
   */
  @Override
  public List<LocalPackage> getByUser(final Long userId) {
    // user_id is compared with = here, so a null userId bound as NULL matches no row and the
    // result is an empty list.
    final String _sql = "SELECT * FROM local_packages WHERE is_installed AND user_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, userId);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = AppUtils.queryCursor(database, _statement);
    try {
      final int _cursorIndexOfPackageName = ImageUtils.getColumnIndexOrThrow(_cursor, "package_name");
      final int _cursorIndexOfUserId = ImageUtils.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfOriginalName = ImageUtils.getColumnIndexOrThrow(_cursor, "original_name");
      final int _cursorIndexOfRelabeledName = ImageUtils.getColumnIndexOrThrow(_cursor, "relabeled_name");
      final int _cursorIndexOfIsInstalled = ImageUtils.getColumnIndexOrThrow(_cursor, "is_installed");
      final int _cursorIndexOfFirstInstalledDate = ImageUtils.getColumnIndexOrThrow(_cursor, "first_installed_date");
      final int _cursorIndexOfLatestInstalledDate = ImageUtils.getColumnIndexOrThrow(_cursor, "latest_installed_date");
      final int _cursorIndexOfLatestUninstalledDate = ImageUtils.getColumnIndexOrThrow(_cursor, "latest_uninstalled_date");
      final int _cursorIndexOfUninstallCount = ImageUtils.getColumnIndexOrThrow(_cursor, "uninstall_count");
      final List<LocalPackage> _result = new ArrayList<LocalPackage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LocalPackage _item;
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
        final String _tmpOriginalName;
        if (_cursor.isNull(_cursorIndexOfOriginalName)) {
          _tmpOriginalName = null;
        } else {
          _tmpOriginalName = _cursor.getString(_cursorIndexOfOriginalName);
        }
        final String _tmpRelabeledName;
        if (_cursor.isNull(_cursorIndexOfRelabeledName)) {
          _tmpRelabeledName = null;
        } else {
          _tmpRelabeledName = _cursor.getString(_cursorIndexOfRelabeledName);
        }
        final boolean _tmpIsInstalled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsInstalled);
        _tmpIsInstalled = _tmp != 0;
        final long _tmpFirstInstalledDate;
        _tmpFirstInstalledDate = _cursor.getLong(_cursorIndexOfFirstInstalledDate);
        final long _tmpLatestInstalledDate;
        _tmpLatestInstalledDate = _cursor.getLong(_cursorIndexOfLatestInstalledDate);
        final long _tmpLatestUninstalledDate;
        _tmpLatestUninstalledDate = _cursor.getLong(_cursorIndexOfLatestUninstalledDate);
        final long _tmpUninstallCount;
        _tmpUninstallCount = _cursor.getLong(_cursorIndexOfUninstallCount);
        _item = new LocalPackage(_tmpPackageName,_tmpUserId,_tmpOriginalName,_tmpRelabeledName,_tmpIsInstalled,_tmpFirstInstalledDate,_tmpLatestInstalledDate,_tmpLatestUninstalledDate,_tmpUninstallCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reports that no type converter classes are needed, since every field binds directly as TEXT or
   * INTEGER.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
