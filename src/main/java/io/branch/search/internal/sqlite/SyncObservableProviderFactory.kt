/*
 * Builds one SyncObservableProvider per call, each sharing this factory's database and worker
 * executor, for the table name and read function given.
 */
package io.branch.search.internal.sqlite

import androidx.room.RoomDatabase
import io.branch.search.internal.threading.WorkerThreadExecutor

internal class SyncObservableProviderFactory(private val roomDatabase: RoomDatabase, private val runner: WorkerThreadExecutor) {
    fun createProvider(tableName: String, readMethod: () -> List<Any>): TableWriter {
        return SyncObservableProvider(roomDatabase, tableName, readMethod, runner)
    }
}
