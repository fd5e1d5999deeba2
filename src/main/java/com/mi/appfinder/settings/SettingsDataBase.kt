package com.mi.appfinder.settings

import androidx.room.RoomDatabase

/**
 * The settings search database (table settings).
 */
abstract class SettingsDataBase : RoomDatabase()
