/*
 * Room database at schema version 1 whose only data access object is the AlteFenDao that
 * dialogueDao returns.
 */
package com.mi.ai.search.business.answers.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import app.altefen.AlteFenDao

@Database(version = 1)
@TypeConverters
abstract class AlteFenDialogueDB : RoomDatabase() {

    abstract fun dialogueDao(): AlteFenDao

}
