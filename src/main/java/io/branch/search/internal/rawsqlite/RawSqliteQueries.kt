package io.branch.search.internal.rawsqlite

import android.database.sqlite.SQLiteDatabaseCorruptException
import android.database.sqlite.SQLiteDiskIOException
import android.database.sqlite.SQLiteFullException
import io.branch.search.internal.analytics.AnalyticsLog
import io.branch.search.internal.health.HealthMonitor
import io.branch.search.internal.workflow.CancellationToken
import io.branch.search.internal.workflow.toCancellationSignal
import java.util.concurrent.CancellationException

/*
 * Database-agnostic helper functions for [RawSQLiteDatabase].
 */

/**
 * Allows the execution of a single, [cursor]-based SQL in a stepped fashion.
 *
 * Note that a cursor is an object which will not return the whole result set in a single
 * Java type. Therefore we need an accumulator to accumulate data and reduce to the desired
 * accumulated result.
 */
internal fun <T, R> RawSQLiteDatabase.queryWithSetupTeardown(
    setup: List<SetupTeardownStatement>,
    main: QueryStatement,
    teardown: List<SetupTeardownStatement>,
    accum: CursorMapper<T, R>,
    cancellationSignal: CancellationToken,
    useReader: Boolean
): R {
    val rows = mutableListOf<T>()
    // When useReader is set this is the reader, and setup and teardown also run on it inside the
    // transaction.
    val writableDatabase = if (useReader) reader else writer

    /* Check whether the job is still active */
    cancellationSignal.ensureActive()

    // The outer try makes endTransaction run even when cancellation or a full disk is rethrown.
    try {
        try {
            /* Start a new transaction*/
            writableDatabase.beginTransaction()

            /* 1. Setup queries */
            for (query in setup) {
                cancellationSignal.ensureActive()
                query.execute(writableDatabase, cancellationSignal)
            }

            /* 2. Main query */
            writableDatabase.rawQuery(
                main.query,
                main.params ?: emptyArray(),
                cancellationSignal.toCancellationSignal()
            ).use { cursor ->
                while (cursor.moveToNext()) {
                    cancellationSignal.ensureActive()
                    val dataSample = accum.readRow(cursor)
                    // Rows for which readRow returns null are skipped.
                    if (dataSample != null) rows.add(dataSample)
                }
            }

            /* 3. Post query */
            for (query in teardown) {
                cancellationSignal.ensureActive()
                query.execute(writableDatabase, cancellationSignal)
            }

            // Skipped by any exception, so endTransaction then rolls back all setup, main and
            // teardown work.
            writableDatabase.setTransactionSuccessful()
        } catch (e: CancellationException) {
            throw e
        } catch (e: SQLiteFullException) {
            /* There is nothing we can do */
            throw e
        } catch (e: Exception) {
            /* Safety net to catch anything else */
            AnalyticsLog.log("RawSQLiteDB.doSetupTeardownQuery", e)
        }
    } finally {
        writableDatabase.endTransaction()
    }

    // Also reached after a logged exception, so postProcess may get a partial or empty row list.
    return accum.postProcess(rows)
}

/**
 * Verifies the database file integrity (not the usual integrity tests
 * used by Android).
 * @return true if health is OK
 */
internal fun RawSQLiteDatabase.isDatabaseIntegrityOk(storageMonitor: HealthMonitor): Boolean =
    try {
        // Stepping through every row makes SQLite actually read the schema, so corruption and I/O
        // errors surface here. Other exception types propagate.
        writer.query("SELECT * FROM sqlite_master").use { cursor ->
            while (cursor.moveToNext()) {
                /* Do nothing */
            }
        }
        /* If it didn't explode up to this point... */
        true
    } catch (e: SQLiteDatabaseCorruptException) {
        AnalyticsLog.log("$label.isDatabaseIntegrityOk", "Exception: ", e)
        false
    } catch (e: SQLiteDiskIOException) {
        // Disk I/O and full-disk errors can come from storage state, so the monitor is refreshed
        // before reporting failure.
        storageMonitor.refresh()
        AnalyticsLog.log("$label.isDatabaseIntegrityOk", "Exception: ", e)
        false
    } catch (e: SQLiteFullException) {
        storageMonitor.refresh()
        AnalyticsLog.log("$label.isDatabaseIntegrityOk", "Exception: ", e)
        false
    }
