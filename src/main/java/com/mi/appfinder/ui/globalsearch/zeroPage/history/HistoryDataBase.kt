/*
 * Room database at schema version 1 that holds only the History table and gives access to it
 * through historyDao().
 */
package com.mi.appfinder.ui.globalsearch.zeroPage.history

import androidx.room.Database
import androidx.room.RoomDatabase
import app.history.HistoryDao

@Database(entities = [History::class], version = 1)
abstract class HistoryDataBase : RoomDatabase(){
    abstract fun historyDao(): HistoryDao
}
