package app.settings

import androidx.room.RoomDatabase

/**
 * The settings database's Room callback; every kind keeps Room's own open and create handling,
 * so callbackKind changes no behaviour.
 */
class SettingsDbCallback(val callbackKind: Int) : RoomDatabase.Callback()
