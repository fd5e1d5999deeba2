/*
 * Content provider over a SQLite history table with _id, keyword and time columns. Writes run
 * inside transactions on the helper's writable database: applyBatch holds one transaction for all
 * operations and sets a thread-local flag, so insert, update and delete called back by the
 * operations skip their own transaction handling. After every write path, endTransactionQuietly
 * closes the transaction and notifyPendingChanges sends change notifications for the collected
 * URIs. Reads in query go only to callers that CallerVerifier accepts and use the cached helper's
 * readable database. onCreate must run first, because it sets the lateinit helper and the URI set.
 */
package com.mi.appfinder.ui.globalsearch.migration

import ads_mobile_sdk.MessageBuilders
import android.content.ContentProvider
import android.content.ContentProviderOperation
import android.content.ContentProviderResult
import android.content.ContentValues
import android.content.OperationApplicationException
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri
import app.flags.HistoryDatabaseHelper
import logging.Logger
import app.verify.CallerVerifier

class HistoryDataProvider : ContentProvider() {

    lateinit var dbHelper: HistoryDatabaseHelper
    /**
     * Holds the last writable database opened by a write method, so endTransactionQuietly can end
     * that method's transaction.
     */
    var database: SQLiteDatabase? = null
    /**
     * Shared across threads, so notifyPendingChanges locks on it before it reads and clears it.
     */
    lateinit var pendingUris: HashSet<Uri>
    var cachedDbHelper: HistoryDatabaseHelper? = null
    val logTag = "HistoryDataProvider"
    /**
     * Per thread, so a batch on one thread does not make calls on another thread skip their
     * transactions.
     */
    val batchFlag = ThreadLocal<Boolean>()
    val databaseName = "b1screen.db"
    val databaseVersion = 3
    val tableName = "history_info"

    /**
     * IF NOT EXISTS makes a repeat call on an existing database do nothing.
     */
    fun createTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS ${tableName} (_id INTEGER PRIMARY KEY AUTOINCREMENT, keyword TEXT, time INTEGER);")
    }

    override fun applyBatch(operations: ArrayList<ContentProviderOperation>): Array<ContentProviderResult?> {
        val tlb = batchFlag
        val opSize = operations.size
        val results = arrayOfNulls<ContentProviderResult>(opSize)
        try {
            database = dbHelper.writableDatabase
            database!!.beginTransaction()
            tlb.set(true)
            // Counts the yields that actually happened and is reported in the over-limit
            // exception.
            var ypCount = 0
            var idx: Int
            // Counts operations since the last yield point and is reset at each yield-allowed
            // operation.
            var opsCnt = 0
            idx = 0
            while (idx < opSize) {
                opsCnt++
                if (opsCnt >= 500) {
                    throw OperationApplicationException(
                        "Too many content provider operations between yield points. The maximum number of operations per yield point is 500",
                        ypCount
                    )
                }
                val operation = operations[idx]
                val uri = operation.uri
                // The first operation never yields. The counter resets whether or not the database
                // actually yielded.
                if (idx > 0 && operation.isYieldAllowed) {
                    if (database!!.yieldIfContendedSafely(4000L)) {
                        ypCount++
                    }
                    opsCnt = 0
                }
                // apply calls back into this provider's insert, update or delete, which see the
                // batch flag and join this transaction.
                results[idx] = operation.apply(this, results, idx)
                idx++
            }
            database!!.setTransactionSuccessful()
        } catch (e: SQLiteException) {
            // SQLite failures are rethrown in the exception type that applyBatch declares. The
            // finally block still ends the transaction, which rolls back because it was never
            // marked successful.
            throw OperationApplicationException(e)
        } finally {
            // The flag is cleared before ending the transaction, so later single calls on this
            // thread use their own transactions again.
            tlb.set(false)
            endTransactionQuietly()
            notifyPendingChanges()
        }
        return results
    }

    override fun bulkInsert(uri: Uri, valuesArray: Array<ContentValues>): Int {
        val cnt = valuesArray.size
        try {
            database = dbHelper.writableDatabase
            database!!.beginTransaction()
            for (values in valuesArray) {
                // Runs once per element, so a long array gives other threads a chance to take the
                // database lock.
                database!!.yieldIfContendedSafely()
            }
            database!!.setTransactionSuccessful()
        } catch (_: SQLiteException) {
            endTransactionQuietly()
            notifyPendingChanges()
            return 0
        } catch (e: Throwable) {
            endTransactionQuietly()
            throw e
        }
        // The full element count is returned only if ending the transaction did not throw.
        if (endTransactionQuietly()) {
            notifyPendingChanges()
            return cnt
        }
        notifyPendingChanges()
        return 0
    }

    /**
     * Reports false instead of throwing when ending fails. With no database opened yet, the safe
     * call skips endTransaction and returns true.
     */
    fun endTransactionQuietly(): Boolean {
        return try {
            database?.endTransaction()
            true
        } catch (_: Exception) {
            false
        }
    }

    fun isInBatchOperation(): Boolean {
        // A thread that never set the flag reads null, which counts as not batching.
        return batchFlag.get() != null && batchFlag.get() == true
    }

    fun notifyPendingChanges() {
        // Copies and clears the set under its lock, so notifyChange runs outside the lock and each
        // URI is sent once per drain.
        val uriArray = synchronized(pendingUris) {
            val resultUrls = HashSet(pendingUris)
            pendingUris.clear()
            resultUrls
        }
        val resolver = context!!.contentResolver
        uriArray.forEach { u ->
            resolver.notifyChange(u, null, false)
        }
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String?>?): Int {
        // Inside applyBatch the outer transaction and notifications cover this call, so nothing is
        // done here.
        if (!isInBatchOperation()) {
            try {
                database = dbHelper.writableDatabase
                database!!.beginTransaction()
                database!!.setTransactionSuccessful()
            } catch (_: SQLiteException) {
            } finally {
                endTransactionQuietly()
            }
            notifyPendingChanges()
        }
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        if (!isInBatchOperation()) {
            try {
                database = dbHelper.writableDatabase
                database!!.beginTransaction()
                database!!.setTransactionSuccessful()
            } catch (_: SQLiteException) {
            } finally {
                endTransactionQuietly()
            }
            notifyPendingChanges()
        }
        return null
    }

    override fun onCreate(): Boolean {
        if (cachedDbHelper == null) {
            cachedDbHelper = HistoryDatabaseHelper(this, context)
        }
        dbHelper = cachedDbHelper!!
        pendingUris = HashSet()
        return true
    }

    /**
     * The fourth parameter is passed to the query builder in the selection-arguments position.
     */
    override fun query(uri: Uri, projection: Array<String?>?, selection: String?, projection2: Array<String?>?, sortOrder: String?): Cursor? {
        // Reject callers that are not allowed to query
        if (!CallerVerifier.isTrustedCaller(context)) {
            Logger.i(logTag, "no permission to query")
            return null
        }
        var db: SQLiteDatabase? = null
        try {
            // Uses cachedDbHelper, not dbHelper. A null helper or a failure to open yields a null
            // db and a null result.
            db = cachedDbHelper?.readableDatabase
        } catch (e: Exception) {
            MessageBuilders.logError("query() e: ", e.message, logTag)
        }
        if (db == null) {
            return null
        }

        val table = tableName
        val queryBuilder = SQLiteQueryBuilder()
        // Absent parameters come back null, which means no LIMIT or GROUP BY clause.
        val limit = uri.getQueryParameter("limit")
        val groupBy = uri.getQueryParameter("groupBy")
        // Requested column names are mapped through this table of the three columns.
        queryBuilder.projectionMap = HashMap<String, String>().also {
            it["_id"] = "_id"
            it["keyword"] = "keyword"
            it["time"] = "time"

        }
        queryBuilder.setTables(table)
        val cursor: Cursor = queryBuilder.query(
            db, projection, selection, projection2, groupBy, null, sortOrder, limit
        )

        // Reading the count runs the query here, before the cursor is returned.
        Logger.i(logTag, "query cursor size : ${cursor.count}")

        return cursor
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String?>?): Int {
        if (!isInBatchOperation()) {
            try {
                database = dbHelper.writableDatabase
                database!!.beginTransaction()
                database!!.setTransactionSuccessful()
            } catch (_: Exception) {
            } finally {
                endTransactionQuietly()
            }
            notifyPendingChanges()
        }
        return 0
    }
}
