/*
 * Runs a block in a database transaction that is marked successful only if the block returns; any
 * throwable is printed and rethrown.
 */
package io.branch.search.internal.retry

import io.branch.search.internal.rawsqlite.database.SqlDatabase

internal fun <T> SqlDatabase.runInTransaction(func: SqlDatabase.() -> T): T {
    try {
        beginTransaction()
        val r = func()
        setTransactionSuccessful()
        return r
    } catch (t: Throwable) {
        t.printStackTrace()
        throw t
    } finally {
        endTransaction()
    }
}
