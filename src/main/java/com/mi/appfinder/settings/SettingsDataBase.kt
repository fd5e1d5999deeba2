package com.mi.appfinder.settings

import androidx.room.RoomDatabase

/**
 * The settings search database (table settings).
 */
abstract class SettingsDataBase : RoomDatabase() {
    /** The settings table's DAO, made on first use. */
    val settingsDao: SettingsDao by lazy { SettingsDao(this) }
}
