/*
 * Caps SQLite's soft heap at 2048 * 1024 = 2,097,152 bytes (2 MiB) each time a database opens, but
 * only on devices the system reports as low-RAM.
 */
package io.branch.search.internal.sqlite

import android.app.ActivityManager
import android.content.Context
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

internal class LowRamOpenCallback(private val context: Context) : RoomDatabase.Callback() {
    override fun onOpen(db: SupportSQLiteDatabase) {
        if (context.getSystemService(ActivityManager::class.java)!!
                .isLowRamDevice) {
            db.query("PRAGMA soft_heap_limit=${2048 * 1024}").close()
        }
    }
}
