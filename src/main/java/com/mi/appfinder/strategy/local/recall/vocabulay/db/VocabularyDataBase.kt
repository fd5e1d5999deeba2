package com.mi.appfinder.strategy.local.recall.vocabulay.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.mi.appfinder.strategy.local.recall.vocabulay.db.bean.VocabularyBean

/**
 * The search vocabulary: words rewritten to other words, by type.
 */
@Database(entities = [VocabularyBean::class], version = 4)
abstract class VocabularyDataBase : RoomDatabase() {
    abstract fun vocabularyDao(): VocabularyDao
}
