package io.branch.search.internal.sqlite

import android.content.Context
import android.database.sqlite.SQLiteException
import androidx.room.RoomDatabase
import io.branch.search.internal.analytics.alog
import io.branch.search.internal.logger.api.log
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Forces the initialization of the delegate when created.
 */
internal abstract class SafeRoomDatabase(
        private val context: Context,
        private val delegate: DatabaseFactory) {

    /**
     * Guards recreation of the [database] property.
     */
    private val databaseLock = ReentrantLock()
    /**
     * Must stay above init: initialisers run in order, so the integrity check needs this set
     * first.
     */
    protected var database : RoomDatabase = delegate.createDatabase(context)

    init {
        // Reading all of sqlite_master opens the file, so corruption found here triggers
        // recreation during construction.
        val integrity = runSafely(IntegrityCheckCallback)
        delegate.databaseName.log("Integrity result: $integrity")
    }

    /**
     * The first attempt runs without the lock; only closing, deleting and recreating are locked.
     */
    fun <T> runSafely(func: (RoomDatabase) -> T) : T = database.let { failed -> try {
        func(failed)
    } catch (sqlError : SQLiteException) {
        // Close, delete and recreate the database under the lock.

        var closed = false
        var deleted = false
        databaseLock.withLock {
            // Another thread may already have replaced the instance that failed.
            if (database === failed) {
                closed = try {
                    database.close()
                    true
                } catch (ignored : Exception) { false }

                deleted = context.deleteDatabase(delegate.databaseName)
                database = delegate.createDatabase(context)
            }
        }

        delegate.databaseName.alog(
            "Corrupt with ${sqlError.javaClass.simpleName} | close -> $closed delete -> $deleted"
        )

        // Try again on the recreated database; a second failure propagates to the caller.
        func(database)
    } }

    /**
     * No recreation here: any RuntimeException, SQLiteException included, is logged and the given
     * default returned.
     */
    fun <T> runOrDefault(function: T, method: String, func: (RoomDatabase) -> T) : T = try {
        func(database)
    } catch (exception : RuntimeException) {
        delegate.databaseName.alog(method, exception)
        function
    }

    object IntegrityCheckCallback : (RoomDatabase) -> Unit {
        override fun invoke(db: RoomDatabase) {
            val cursor = db.openHelper.writableDatabase.query("SELECT * FROM sqlite_master")
            cursor.use {
                while (it.moveToNext()) {
                    // read through all rows
                }
            }
        }
    }

}
