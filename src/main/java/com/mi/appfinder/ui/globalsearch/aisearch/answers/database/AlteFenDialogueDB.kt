package com.mi.appfinder.ui.globalsearch.aisearch.answers.database

import dao.AiAnswersDialogueDao

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

/**
 * Schema version 1 with no exported schema; changing AlteFenDialogue needs a version bump and a
 * migration.
 */
@Database(entities = [AlteFenDialogue::class], version = 1, exportSchema = false)
@TypeConverters(
    Converters::class
)
abstract class AlteFenDialogueDB : RoomDatabase() {

    abstract fun dao(): AiAnswersDialogueDao

}
