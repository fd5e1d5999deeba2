package io.branch.search.internal.rawsqlite;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.util.TimingLogger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dispatch5.SearchUtils;

import io.branch.search.internal.ExtensionsKt;
import io.branch.search.internal.analytics.AnalyticsLog;
import io.branch.search.internal.logger.LogCategory;
import io.branch.search.internal.logger.api.BranchLogger;
import io.branch.search.internal.rawsqlite.database.ReadOnlyDatabase;
import io.branch.search.internal.rawsqlite.database.SqlDatabase;
import io.branch.search.internal.rawsqlite.database.WritableDatabase;
import io.branch.search.internal.sqlite.LocalTable;
import io.branch.search.internal.workflow.CancellationSignalKt;
import io.branch.search.internal.workflow.CancellationToken;
import io.requery.android.database.sqlite.SQLiteDatabase;
import io.requery.android.database.sqlite.SQLiteOpenHelper;

import androidx.core.os.CancellationSignal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This is the io.branch.search.internal sqlite database instance.
 * Since we can potentially run several queries and or transactions, we need have facilities to
 * lock access from multiple instances of open databases so that transactions cannot clash.
 */
public class RawSQLiteDatabase {

    //----------------------------- Properties and construct ---------------------------------------------------------------------------------------------------------------------

    // Keeps a global list of locks that share database names and thus a lock.
    public static final Map<String, ReentrantLock> LOCK_MAP = new HashMap<>();

    // database name
    public final String databaseName;

    // The helper that manages creating and opening the database
    public final SQLiteOpenHelper openHelper;

    public final String label;

    // Enabled tables
    public final Set<LocalTable> enabledTables;

    // Max SQL statement cache size, kept within <100,500>.
    public int cacheSize;

    public final Context context;

    /**
     * Constructs access to the database with the given name.
     * @param databaseName the name of the database object.
     */
    public RawSQLiteDatabase(@NonNull String databaseName,
                             @NonNull String label,
                             int cacheSize,
                             @NonNull Context context,
                             @Nullable Set<LocalTable> tables) {

        // Every instance with the same database name shares one lock; only the first creates it.
        // The lock is fair, so waiting transactions get it in arrival order.
        synchronized (LOCK_MAP) {
            if (!LOCK_MAP.containsKey(databaseName)) {
                LOCK_MAP.put(databaseName, new ReentrantLock(true));
            }
        }

        this.databaseName = databaseName;
        this.label = label;
        // A given set is not copied: the caller's own set receives the two tables below.
        this.enabledTables = tables == null ? new HashSet<>() : tables;
        // These two tables are enabled no matter what the caller passes.
        this.enabledTables.add(LocalTable.tracking_status_history);
        this.enabledTables.add(LocalTable.invalid_links);
        // Must be clamped before the helper exists, because onConfigure reads this field.
        this.cacheSize = clampCacheSize(cacheSize);

        // Schema version 9. Raising it makes existing databases run onUpgrade with the migrations
        // for their old version.
        openHelper = new SQLiteOpenHelper(context, databaseName, null, 9) {

            @Override
            public void onConfigure(SQLiteDatabase db) {
                // Enable write ahead logging.
                db.enableWriteAheadLogging();
                // Reads the field, so a value changed through setCacheSize is used whenever a
                // connection is configured again.
                db.setMaxSqlCacheSize(RawSQLiteDatabase.this.cacheSize);

                // On low RAM devices, limit the SQLite heap to 2MB.
                boolean isLowRAM = context.getSystemService(ActivityManager.class).isLowRamDevice();
                if (isLowRAM) {
                    db.query("PRAGMA soft_heap_limit = 2097152").close();
                }
            }

            @Override
            public void onCreate(io.requery.android.database.sqlite.SQLiteDatabase db) {

                // When creating a new database we need to create the base table of all our internal
                // tables.
                db.beginTransaction();
                // All tables are created in one transaction, so a failing statement leaves no
                // partial schema.
                try {
                    // First create statement table so we have places where to place versions and
                    // other info that we need to persist.
                    db.execSQL("CREATE TABLE `internal_queries` (" +
                            "`id` TEXT, " +
                            "`query` TEXT, " +
                            "`binds` TEXT, " +
                            "PRIMARY KEY (id))");

                    db.execSQL("CREATE TABLE `internal_setup_teardown` (" +
                            "`id` TEXT, " +
                            "`phase` TEXT, " +
                            "`position` INTEGER, " +
                            "`query` TEXT, " +
                            "`binds` TEXT, " +
                            "`repeat_binds` INTEGER)");

                    db.execSQL("CREATE TABLE `internal_versions` (" +
                            "`id` TEXT, " +
                            "`version` TEXT, " +
                            "PRIMARY KEY (id))");

                    db.execSQL("CREATE TABLE `scheduled_query_execution_history` (" +
                            "`query_id` INTEGER NOT NULL," +
                            "`timestamp` INTEGER NOT NULL," +
                            "`duration` INTEGER NOT NULL," +
                            "`error` TEXT," +
                            " PRIMARY KEY (query_id, timestamp))");

                    db.execSQL("CREATE TABLE `scheduled_queries` (" +
                            "`query_id` INTEGER NOT NULL," +
                            "`query` TEXT NOT NULL," +
                            "`bindings` TEXT," +
                            "`should_execute_now_query` TEXT NOT NULL," +
                            "`should_execute_now_query_bindings` TEXT," +
                            "`weight` INTEGER NOT NULL," +
                            "`transaction_group_id` INTEGER," +
                            "`uses_cursor` INTEGER NOT NULL," +
                            " PRIMARY KEY (query_id))");

                    // Iterates in the enum's declaration order, not the set's, so creation order
                    // is stable.
                    for (LocalTable table: LocalTable.values()) {
                        if (enabledTables.contains(table)) {
                            db.execSQL(table.createSql());
                        }
                    }

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }

            @Override
            public void onUpgrade(io.requery.android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                BranchLogger.d("BRANCH_RawSQLiteDB", "Updating " + databaseName + " from " +
                        oldVersion + " to " + newVersion);

                // Only oldVersion selects the migrations; newVersion is used just for logging.
                for (String sql: SqliteMigrations.getMigrations(enabledTables, oldVersion)) {
                    BranchLogger.d("BRANCH_RawSQLiteDB", "Running command: " + sql);
                    db.execSQL(sql);
                }
            }
        };

        this.context = context;
    }

    // Get the readable copy of the database.
    public SqlDatabase getReader() {
        SQLiteDatabase readableDatabase = openHelper.getReadableDatabase();
        return new ReadOnlyDatabase(readableDatabase);
    }

    public String getLabel() {
        return label;
    }

    /**
     * The helper that opens this database.
     */
    public SQLiteOpenHelper getMHelper() {
        return openHelper;
    }

    /**
     * The name the search state knows this database by: its label, without the slot prefix of
     * its file name.
     */
    public String getCannonicalName() {
        return label;
    }

    public Set<LocalTable> getEnabledTables() {
        return enabledTables;
    }

    public final void warnCacheSizeOutOfRange(int cacheSize) {
        String message = "Can't change cache size, requested cache size " + cacheSize + " must be between in range <100,500>";
        BranchLogger.e(LogCategory.Database, message);
    }

    public final int clampCacheSize(int requestedSize) {
        // Both bounds are inclusive. For example, 50 becomes 100, 800 becomes 500, and 250 is
        // kept.
        boolean isCacheSizeWithinBounds = requestedSize >= 100 && requestedSize <= 500;
        if (!isCacheSizeWithinBounds) {
            warnCacheSizeOutOfRange(requestedSize);
            int clampedSize = SearchUtils.clamp(requestedSize, 100, 500);
            BranchLogger.i(LogCategory.Database, "Fallback cache size: " + clampedSize);
            return clampedSize;
        }
        return requestedSize;
    }

    public void precompute(List<String> statements) {
        // Only logs; the job is still created with every statement.
        if (cacheSize < statements.size()) {
            BranchLogger.e(LogCategory.Database, "Max cache size to low, to fit precompute statements " + cacheSize + " " + statements.size());
        }
        openHelper.getWritableDatabase().createPrecomputeJob(statements);
    }

    // Gets the writer database
    public SqlDatabase getWriter() {
        SQLiteDatabase newWriteDatabase = openHelper.getWritableDatabase();
        return new WritableDatabase(newWriteDatabase);
    }

    public void setCacheSize(int cacheSize) {
        this.cacheSize = clampCacheSize(cacheSize);
        // Also applies the size to the open connection, opening the database if needed.
        openHelper.getReadableDatabase().setMaxSqlCacheSize(this.cacheSize);
    }

    public void close() {
        openHelper.close();
    }

    public void delete() {
        // The helper is closed before the database file is deleted.
        close();
        this.context.deleteDatabase(databaseName);
    }

    //----------------------------- Read interface -------------------------------------------------------------------------------------------------------------------------------

    /**
     * Query the database, mapping each row with the given mapper and post-processing the
     * collected rows into the result.
     * @param sql the query string to execute
     * @param binds the binds to include
     * @param tCursorMapper options for running with cursors
     * @param token the cancellation token to check for cancelation.
     * @param <T> the row type
     * @param <R> the result type
     * @return the post-processed result
     */
    public <T, R> R query(@NonNull String sql, @Nullable String[] binds,
                          @NonNull CursorMapper<T, R> tCursorMapper, CancellationToken token) {
        TimingLogger logger = new TimingLogger("BRANCH_RawSQLiteDB", "doQuery");
        logger.addSplit("Got DB");

        List<T> accum = new ArrayList<>();
        // The same signal is given to rawQuery and checked before each row is mapped, so
        // cancelling stops iteration between rows.
        CancellationSignal signal = CancellationSignalKt.toCancellationSignal(token);

        try (Cursor cursor = openHelper.getReadableDatabase().rawQuery(sql, binds, signal)) {
            logger.addSplit("Create cursor");
            while (cursor.moveToNext()) {
                ExtensionsKt.ensureNotCanceled(signal);
                T item = tCursorMapper.readRow(cursor);
                // Null rows are dropped, so postProcess may see fewer items than there were rows.
                if (item != null) accum.add(item);
            }
            logger.addSplit("Iter over rows");
        }

        // Timings are only dumped when the query completes without an exception.
        logger.dumpToLog();

        return tCursorMapper.postProcess(accum);
    }

    // Transactions on the same database name are serialized through a shared lock.
    public Exception runInTransaction(@NonNull DatabaseCallback callback) {
        // Never null for this name, because the constructor registers it. Transactions on the same
        // name therefore run one at a time across instances.
        ReentrantLock lock;
        synchronized (LOCK_MAP) {
            lock = LOCK_MAP.get(databaseName);
        }
        lock.lock();

        SQLiteDatabase db = null;
        Exception cause = null;
        try {
            db = openHelper.getWritableDatabase();
            // A non-exclusive transaction, so readers on other connections can continue under
            // write-ahead logging.
            db.beginTransactionNonExclusive();
            callback.execute(db);
            db.setTransactionSuccessful();

        } catch (@NonNull Exception exception) {
            // db is null only if opening failed; then there is nothing to roll back for the
            // callback. Errors thrown by onRollback are logged and do not replace the cause.
            if (db != null) {
                try {
                    callback.onRollback(db);
                } catch (Exception rollbackException) {
                    AnalyticsLog.log(
                        "BRANCH_RawSQLiteDB.update.onRollback", rollbackException);
                }
            }

            // The failure is returned, not thrown.
            cause = exception;
            AnalyticsLog.log("BRANCH_RawSQLiteDB.update", exception);

        } finally {
            try {
                // Without setTransactionSuccessful, ending the transaction rolls it back.
                if (db != null && db.isOpen() && db.inTransaction()) {
                    db.endTransaction();
                }
            } catch (Exception finallyException) {
                // An error from ending the transaction becomes the returned cause, with the
                // earlier exception attached as suppressed.
                if (cause != null) {
                    finallyException.addSuppressed(cause);
                }
                cause = finallyException;
                AnalyticsLog.log("BRANCH_RawSQLiteDB.update.finally", finallyException);

            } finally {
                // The lock is released and onFinished runs on every path, success or failure.
                // onFinished runs after the unlock.
                lock.unlock();
                callback.onFinished();
            }
        }

        // null means the transaction committed.
        return cause;
    }
}
