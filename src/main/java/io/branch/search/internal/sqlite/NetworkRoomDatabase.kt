/*
 * Builds NetworkSQLiteDB under a fixed file name inside the SafeRoomDatabase wrapper, adding the
 * low-RAM heap cap on open and rebuilding tables when no migration path exists.
 */
package io.branch.search.internal.sqlite

import android.content.Context
import androidx.room.Room

internal class NetworkRoomDatabase(context: Context) : SafeRoomDatabase(context, object : DatabaseFactory {

    override fun createDatabase(context: Context) : NetworkSQLiteDB = (Room.databaseBuilder(context, NetworkSQLiteDB::class.java, getDatabaseName())).apply {
        addCallback(LowRamOpenCallback(context))
        fallbackToDestructiveMigration()
    }.build()

    override fun getDatabaseName() = "BranchSdkNetworkRoomDatabase"

}), DatabaseExecutor
