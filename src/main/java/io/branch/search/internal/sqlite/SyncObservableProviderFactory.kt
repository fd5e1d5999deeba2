package io.branch.search.internal.sqlite

import androidx.room.RoomDatabase
import io.branch.search.internal.threading.WorkerThread2

/**
 * Each call builds an independent provider over the shared database and worker thread.
 */
internal class SyncObservableProviderFactory(private val roomDatabase: RoomDatabase, private val runner: WorkerThread2) {
    fun createProvider(tableName: String, readMethod: () -> List<Any>): TableWriter {
        return SyncObservableProvider(roomDatabase, tableName, readMethod, runner)
    }
}
